/*
 * Checks that a newer InfoInteractor.loadData call overrides an earlier one. With Portal started,
 * its providers installed and the user signed in, two loads go out for "Truck 01" that differ only
 * in their first argument. After Portal.settle(), the earlier callback must never get showData,
 * and the later one must get showError("No Data Found").
 */
package com.evlato.eagletracker.mvp.info;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.evlato.eagletracker.Portal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The report screen's loads when the filter changes.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoInteractorTest {
    @Before
    public void setUp() throws Exception {
        Portal.start();
        Portal.installProviders();
        Portal.signIn();
    }

    @Test
    public void aNewFilterCancelsTheEarlierLoad() {
        InfoInteractor interactor = new InfoInteractor();
        OnInfoDataLoad today = mock(OnInfoDataLoad.class);
        OnInfoDataLoad threeDaysAgo = mock(OnInfoDataLoad.class);
        interactor.loadData(1, "Truck 01", Portal.TRUCK, today);
        interactor.loadData(4, "Truck 01", Portal.TRUCK, threeDaysAgo);
        Portal.settle();
        verify(today, never()).showData(any());
        verify(threeDaysAgo).showError("No Data Found");
    }
}
