/*
 * Supplies the one BackendCommunicator implementation, a new BackendCommunicatorApi on each call.
 */
package com.dranomex.leader.biot.communicator;

public class CommunicatorFactory {

    public static BackendCommunicator createBackendCommunicator() {
        return new BackendCommunicatorApi();
    }
}
