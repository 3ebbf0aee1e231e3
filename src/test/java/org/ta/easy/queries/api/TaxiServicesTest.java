package org.ta.easy.queries.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.Screens;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class TaxiServicesTest {
    @Test
    public void theServiceListComesFromTheBrandServer() throws Exception {
        TaxiServer.start();
        List<TaxiService> list = new ArrayList<>();
        new TaxiServices(Screens.app(), null, new TaxiServices.OnTaxiServiceTaskListener() {
            @Override
            public void onSuccess(List<TaxiService> services) {
                list.addAll(services);
            }

            @Override
            public void onError(ServerFails error) {
            }

            @Override
            public void onCacheRead() {
            }
        });

        assertTrue(Screens.await(() -> !list.isEmpty(), 10000));
        assertEquals(2, list.size());
        assertEquals("WaySmart Mykolaiv", list.get(0).getName());
        assertEquals("https://", list.get(0).getProtocol());
    }
}
