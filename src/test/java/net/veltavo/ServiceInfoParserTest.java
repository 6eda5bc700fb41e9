/*
 * Unit tests of ServiceInfoParser.parseServiceName. The label and detail are the last two
 * bracketed groups of a name, and a name built by NsdScanner.buildServiceName parses back into its
 * two parts. A null name, or one with a single group, gives null fields instead of throwing.
 */
package net.veltavo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ServiceInfoParserTest {

    @Test
    public void labelAndDetailAreTheLastTwoBracketedGroups() {
        ServiceInfoParser.ServiceAttributes attributes =
                ServiceInfoParser.parseServiceName("Music Player [Kitchen] [Pi 4]");
        assertEquals("Kitchen", attributes.label);
        assertEquals("Pi 4", attributes.detail);

        attributes = ServiceInfoParser.parseServiceName(NsdScanner.buildServiceName("Den", "Player"));
        assertEquals("Den", attributes.label);
        assertEquals("Player", attributes.detail);
    }

    @Test
    public void otherNamesGiveNoAttributes() {
        assertNull(ServiceInfoParser.parseServiceName(null).label);
        ServiceInfoParser.ServiceAttributes attributes = ServiceInfoParser.parseServiceName("Player [Kitchen]");
        assertNull(attributes.label);
        assertNull(attributes.detail);
    }
}
