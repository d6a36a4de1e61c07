package com.quadalix.seltania.v2.screens.tasks.adapters;

/**
 * A panel that reads the shown tasks through an ITaskResultProvider.
 */
public interface ITaskResultConsumer {
    void setTaskResultProvider(ITaskResultProvider provider);
}
