package com.dranomex.leader.biot.communicator;

/**
 * The envelope of every server answer: RES is "OK" or "ERROR", MESSAGE the server's text.
 */
public class RawBase {
    public String RES;
    public String MESSAGE;
}
