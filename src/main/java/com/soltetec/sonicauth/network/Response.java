package com.soltetec.sonicauth.network;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class that contains all information for response messages
 * 
 */
public final class Response
{
    /** XML Tag that can contain multiple tags */
    private XmlTag rootTag = null;

    /** Creates an empty response */
    public Response()
    {
        rootTag = new XmlTag("response");
    }

    /**
     * Parses a string containing an XML hierarchy
     * 
     * @param aXmlString
     *            the XML string to parse
     * @throws XmlPullParserException
     *             an exception if the XML is not well-formed
     * @throws IOException
     *             if reading the XML string fails
     */
    public Response(String aXmlString) throws XmlPullParserException, IOException
    {
        // The parser reads from an in-memory string, so the IOException can only come from the
        // parser's own reader.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(aXmlString));
        
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            String name = parser.getName();

            // The root tag is created only when a "response" start tag is read. Child tags and
            // text are attached to it afterwards.
            if (eventType == XmlPullParser.START_TAG && name.equals("response"))
            {
                rootTag = new XmlTag("response");
            }
            else if (eventType == XmlPullParser.START_TAG && !name.equals("response"))
            {
                // parseTag consumes the whole subtree, so the outer loop resumes after this
                // child's end tag.
                rootTag.addTag(parseTag(parser, name));
            }
            else if (eventType == XmlPullParser.TEXT)
            {
                // Text directly inside the root replaces any earlier root text. Whitespace between
                // children counts as text too.
                rootTag.setText(parser.getText());
            }

            eventType = parser.next();
        }
    }

    /**
     * Method used to go through XML tags recursively
     * 
     * @param aParser
     *            the parser positioned at the start tag
     * @param aName
     *            the name of the tag being parsed
     * @return the parsed tag with its children
     * @throws XmlPullParserException
     * @throws IOException
     */
    private XmlTag parseTag(XmlPullParser aParser, String aName) throws XmlPullParserException, IOException
    {
        XmlTag tag = new XmlTag(aName);

        while (true)
        {
            // The first END_TAG reached is this tag's own, because nested end tags are consumed by
            // the recursive calls.
            int eventType = aParser.next();

            if (eventType == XmlPullParser.END_TAG)
            {
                break;
            }

            String name = aParser.getName();

            if (eventType == XmlPullParser.START_TAG)
            {
                tag.addTag(parseTag(aParser, name));
            }
            else if (eventType == XmlPullParser.TEXT)
            {
                // Each TEXT event replaces the previous one, so the last text chunk before the end
                // tag is kept.
                tag.setText(aParser.getText());
            }
        }

        return tag;
    }

    /** Adds a tag to the response */
    final public void addTag(XmlTag aTag)
    {
        if (rootTag != null)
            rootTag.addTag(aTag);
    }

    /** Gets the tags defined within the Arguments ENUM */
    final public XmlTag getTag(Arguments aName)
    {
        // The null checks cover a Response whose parsed XML had no "response" element.
        return (rootTag == null) ? null : rootTag.getTag(aName);
    }
    
    /** Gets the tag with the specified name */
    final public XmlTag getTag(String aName)
    {
        return (rootTag == null) ? null : rootTag.getTag(aName);
    }

    /** Returns all child tags */
    final public Set<String> childNameSet()
    {
        return (rootTag == null) ? null : rootTag.keySet();
    }

    /** Indicates if the root response contains the specified argument */
    final public boolean containsName(Arguments aName)
    {
        return (rootTag == null) ? false : rootTag.containsName(aName);
    }

    /** Created a failed response containing an error message */
    public static Response getFailedResponse(String aError)
    {
        Response response = new Response();
        // Uses the same "result" and "error" names as Arguments. isOk() is then false and
        // containsName(ERROR) true, so callers report aError.
        response.addTag(new XmlTag("result", "FAIL"));
        response.addTag(new XmlTag("error", aError));
        return response;
    }
    
    /** Created a failed response containing an error message */
    public static Response getFailedResponse(Error aError)
    {
        Response response = new Response();
        response.addTag(new XmlTag("result", "FAIL"));
        response.addTag(new XmlTag("error", aError.toString() ));
        return response;
    }

    /** Gets the string representation of this root tag */
    @Override
    final public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("response\n");
        // Reads rootTag without a null check, unlike the accessors above.
        for (String name : rootTag.keySet())
        {
            appendTagTree(rootTag.getTag(name), 1, sb);
        }
        return sb.toString();
    }

    /**
     * Recursive method used to show the tree hierarchy of the XML tags in debug
     * output.
     * 
     * @param aTag
     *            the tag to add
     * @param aDepth
     *            the depth level used to calculate the number of tabs
     * @param aStringBuilder
     *            the StringBuilder to append tag data to
     */
    private void appendTagTree(XmlTag aTag, int aDepth, StringBuilder aStringBuilder)
    {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < aDepth; i++)
        {
            indent.append("\t");
        }

        // Example: a "result" tag with text OK at depth 1 prints as one tab followed by
        // "result=OK".
        aStringBuilder.append(indent + aTag.getName() + "=" + aTag.getText() + "\n");

        for (String name : aTag.keySet())
        {
            appendTagTree(aTag.getTag(name), aDepth + 1, aStringBuilder);
        }
    }

    /**
     * Gets a collection of tags with the specified name
     */
    final public Collection<XmlTag> getTags(Arguments aName)
    {
        return (rootTag == null) ? null : rootTag.getTags(aName.toString());
    }

    /**
     * Gets a collection of tags with the specified name
     */
    final public Collection<XmlTag> getTags(String aName)
    {
        return (rootTag == null) ? null : rootTag.getTags(aName);
    }

    /** Indicates if the response is a valid result */
    final public boolean isOk()
    {
        // The match is exact and case-sensitive: "ok" or " OK" fails. A missing result tag also
        // returns false.
        return containsName(Arguments.RESULT) && getTag(Arguments.RESULT).getText().equals("OK");
    }
}
