package com.dranomex.leader.biot.communicator;

import java.util.ArrayList;

/**
 * An answer (or a section of get_expositions_data) that lists records: RECORDCOUNT of them in
 * RECORDITEMS.
 */
public class RawList<T> extends RawBase {
    public int RECORDCOUNT;
    public ArrayList<T> RECORDITEMS = new ArrayList<>();
}
