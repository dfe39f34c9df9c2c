package synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import sk.tallemex.pos.setup.bean.GeneralSetup;

/**
 * Every synchronizer type the setup offers must load through the factory; a null here means the
 * POS starts without a synchronizer.
 */
public class SynchronizerFactoryTest {

    @Test
    public void everyOfferedTypeLoads() {
        for (String type : new GeneralSetup().getSynchroTypeItems()) {
            Synchronizer s = Synchronizer.createSynchronizer(type, new Locale("sk"), null);
            assertNotNull(s, type);
            assertEquals(type + ".Synchronizer", s.getClass().getName());
        }
    }
}
