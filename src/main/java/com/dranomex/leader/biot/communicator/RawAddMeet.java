package com.dranomex.leader.biot.communicator;

/**
 * Answer of add_meet: the server's id of the new meeting.
 */
public class RawAddMeet extends RawBase {
    public long meet_id = -1;
}
