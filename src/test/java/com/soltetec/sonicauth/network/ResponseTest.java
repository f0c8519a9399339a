/*
 * Checks that Response parses a server XML answer: isOk follows the result element, getTag finds a
 * nested tag such as sessionId, getTags gathers every match, and a FAIL answer carries its error
 * text.
 */
package com.soltetec.sonicauth.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseTest {
    @Test
    public void parsesNestedAnswers() throws Exception {
        Response ok = new Response("<response><result>OK</result><session><sessionId>7</sessionId>"
                + "<party><value>a</value></party><party><value>b</value></party></session></response>");
        assertTrue(ok.isOk());
        assertEquals("7", ok.getTag(Arguments.SESSION_ID).getText());
        // The two value tags sit in separate party elements.
        assertEquals(2, ok.getTags(Arguments.VALUE).size());

        Response fail = new Response("<response><result>FAIL</result><error>Wrong password</error></response>");
        assertFalse(fail.isOk());
        assertEquals("Wrong password", fail.getTag(Arguments.ERROR).getText());
    }
}
