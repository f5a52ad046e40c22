/*
 * Pins down the serial number rule through TransmitterId.isTransmitterIdValid. An ID passes only
 * if it has exactly six characters, all upper-case letters or digits, and its first character is
 * the one passed in. The test also checks the value semantics of the class: the default ID marks
 * "no transmitter", and two IDs built from the same text are equal and have equal hash codes.
 */
package com.fendaria.cgm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The serial number check that the entry, barcode and setup screens make with the product's
 * allowed first character ('8').
 */
public class TransmitterIdTest
{
    @Test
    public void acceptsSixUpperCaseCharactersStartingWithTheProductCharacter()
    {
        assertTrue(TransmitterId.isTransmitterIdValid("8G1234", '8'));
        assertTrue(TransmitterId.isTransmitterIdValid("8ABCDE", '8'));
    }

    @Test
    public void refusesOtherFirstCharacterLengthOrCharacters()
    {
        // Each refusal case breaks exactly one rule: the first character, length five, length
        // seven, a lower-case letter, or a punctuation mark.
        assertFalse(TransmitterId.isTransmitterIdValid("4G1234", '8'));
        assertFalse(TransmitterId.isTransmitterIdValid("8G123", '8'));
        assertFalse(TransmitterId.isTransmitterIdValid("8G12345", '8'));
        assertFalse(TransmitterId.isTransmitterIdValid("8g1234", '8'));
        assertFalse(TransmitterId.isTransmitterIdValid("8G-234", '8'));
        // A null ID returns false rather than throwing, so callers can pass unchecked input.
        assertFalse(TransmitterId.isTransmitterIdValid(null, '8'));
    }

    @Test
    public void defaultIdStandsForNoTransmitterAndComparesByValue()
    {
        assertTrue(TransmitterId.getDefaultId().isDefaultTransmitterId());
        assertFalse(new TransmitterId("8G1234").isDefaultTransmitterId());
        assertEquals(new TransmitterId("8G1234"), new TransmitterId("8G1234"));
        assertEquals(new TransmitterId("8G1234").hashCode(), new TransmitterId("8G1234").hashCode());
        // Equality also fails against the default ID, so a real ID can never be confused with "no
        // transmitter".
        assertFalse(new TransmitterId("8G1234").equals(TransmitterId.getDefaultId()));
    }
}
