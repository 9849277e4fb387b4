/*
 * Parses a JSON array of name and number objects into AlertContact entries in their order, and
 * checks that an empty string gives null.
 */
package bbsr.crut.mobus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;

import bbsr.crut.mobus.api.been.AlertContact;

/** The emergency contacts parse from their stored JSON. */
public class HelperTest {

    @Test
    public void storedContactsParseAndNothingStoredGivesNull() {
        ArrayList<AlertContact> contacts = Helper.getEmergencyContactList(
                "[{\"name\":\"Police\",\"number\":\"100\"},{\"name\":\"Ambulance\",\"number\":\"108\"}]");
        assertEquals(2, contacts.size());
        assertEquals("Ambulance", contacts.get(1).getName());
        assertEquals("108", contacts.get(1).getNumber());
        // An empty stored value gives null, not an empty list, so callers receive null when
        // nothing is stored.
        assertNull(Helper.getEmergencyContactList(""));
    }
}
