/*
 * The contract for one unit of background work that ServiceDranomexApi runs on its worker thread.
 */
package com.dranomex.leader.biot.service;

import android.content.Context;
import android.content.Intent;

public interface CommandProcessor {
    void processCommand(Context context, Intent intent) throws Exception;
}
