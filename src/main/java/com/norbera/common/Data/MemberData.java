package com.norbera.common.Data;

// An attendee row of the members table: same columns and accessors as a speaker row
public class MemberData extends SpeakerData {
}
