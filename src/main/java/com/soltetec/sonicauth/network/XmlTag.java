package com.soltetec.sonicauth.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Represents the xml content between two xml tags.
 *
 */
public final class XmlTag {

    /**
     * The value of the name attribute.
     */
    private String name = null;
    
    /**
     * The text between the open and closing tags.
     */
    private String text = null;
    
    /**
     * The inner xml tags between the open and closing tags.
     */
    private HashMap<String, ArrayList<XmlTag>> tags = new HashMap<>();

    public XmlTag(String aName)
    {
        name = aName;
    }

    public XmlTag(String aName,  String aText)
    {
        setName(aName);
        setText(aText);
    }

    /**
     * Tags that share a name are kept in one list in insertion order, so duplicates are never
     * replaced.
     */
    public final void addTag(XmlTag aTag)
    {
        // getName() is the map key, so changing a child's name after it is added leaves it filed
        // under the old key.
        ArrayList<XmlTag> aList = tags.get(aTag.getName());
        if (aList == null) aList = new ArrayList<>();
        aList.add(aTag);
        tags.put(aTag.getName(), aList);
    }

    /**
     * Gets an inner xml tag using the name attribute.
     * @param aName the value of the tag name attribute.
     * @return the xml tag if found, null otherwise.
     */
    public final XmlTag getTag(Arguments aName)
    {
        // Depth-first search that returns this tag itself when its own name matches. Sibling
        // groups are visited in HashMap order, so with several matches the one returned is not
        // defined.
        XmlTag aTag;
        // A null name on this tag throws NullPointerException here.
        if (name.equals(aName.toString()))
        {
            aTag = this;
        }
        else
        {
            aTag = null;
            for (ArrayList<XmlTag> aList : tags.values())
            {
                for (XmlTag aXmlTag : aList)
                {
                    aTag = aXmlTag.getTag(aName);
                    if (aTag!=null)
                    {
                        break;
                    }
                }
                // This second break stops the outer loop too, so the search ends at the first hit.
                if (aTag!=null)
                {
                    break;
                }
            }
        }
        return aTag;
    }

    /**
     * Same search as the Arguments overload, but it compares against a plain string.
     */
    public final XmlTag getTag(String aName)
    {
        XmlTag aTag;
        if (name.equals(aName))
        {
            aTag = this;
        }
        else
        {
            aTag = null;
            for (ArrayList<XmlTag> aList : tags.values())
            {
                for (XmlTag aXmlTag : aList)
                {
                    aTag = aXmlTag.getTag(aName);
                    if (aTag!=null)
                    {
                        break;
                    }
                }
                if (aTag!=null)
                {
                    break;
                }
            }
        }
        return aTag;
    }

    /**
     * @return the value of the name attribute.
     */
    public final String getName()
    {
        return name;
    }

    public final void setName(String aName) {
        name = aName;
    }

    /**
     * @return the text between the open and closing tags.
     */
    public final String getText()
    {
        return text;
    }

    /**
     * @param aText the text between the open and closing tags.
     */
    public final void setText(String aText)
    {
        text = aText;
    }

    /**
     * @return the inner tag name attributes.
     */
    public final Set<String> keySet()
    {
        // This is the map's live key view, so it changes as tags are added.
        return tags.keySet();
    }
    
    /**
     * Returns true if the name attribute of this or any inner tag matches the input name attribute.
     * @param aName the name attribute to search for.
     * @return true if the name attribute of this or any inner tag matches the input name attribute.
     */
    public final boolean containsName(Arguments aName)
    {
        // Returns true as soon as any tag in the subtree matches, using the same depth-first order
        // as getTag.
        boolean containsName;
        if (name.equals(aName.toString()))
        {
            containsName = true;
        }
        else
        {
            containsName = false;
            for (ArrayList<XmlTag> aList : tags.values())
            {
                for (XmlTag aXmlTag : aList)
                {
                    if (aXmlTag.containsName(aName))
                    {
                        containsName = true;
                        break;
                    }
                }
                if (containsName)
                {
                    break;
                }
            }
        }
        return containsName;
    }
    
    /**
     * Collects every matching tag in the subtree. When a tag matches, its own children are not
     * searched, so a match nested inside another match is not returned. Returns an empty list when
     * nothing matches.
     */
    public final Collection<XmlTag> getTags(String aName)
    {
        ArrayList<XmlTag> aTags = new ArrayList<>();
        if (name.equals(aName))
        {
            aTags.add(this);
        }
        else
        {
            for (ArrayList<XmlTag> aList : tags.values())
            {
                for (XmlTag aXmlTag : aList)
                {
                    aTags.addAll(aXmlTag.getTags(aName));
                }
            }
        }
        return aTags;
    }
}
