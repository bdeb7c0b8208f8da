package com.dranomex.leader.biot.communicator;

/**
 * Answer of add_meet_ext: the server's id of the new entry and the server path of its file
 * ("" when it has none).
 */
public class RawAddMeetExt extends RawBase {
    public long meet_ext_id;
    public String file = "";
}
