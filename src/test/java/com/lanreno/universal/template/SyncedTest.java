package com.lanreno.universal.template;

import org.junit.Before;

/** Tests of screens that show the sample content once it is synced. */
public abstract class SyncedTest extends AppTest {

    @Before
    public void synced() throws Exception {
        sync();
    }
}
