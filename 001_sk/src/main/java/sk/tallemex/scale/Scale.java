package sk.tallemex.scale;

/**
 * Interface for generic scale classes
 */
public interface Scale {

    /**
     * Start scale
     * @param number which of the two scales (0 or 1), so each keeps its own settings
     */
    void startScale(int number);

    /**
     * Stop scale
     */
    void stopScale();

    /**
     * Init scale
     */
    void init();

    /**
     * Load scale setup
     */
    void loadSetup(int number);

    /**
     * Save scale setup
     */
    void saveSetup(int number);

    /**
     * Run setup dialog for scale if exist(for scale without dialog return false)
     * @return true if clicked OK button in setup dialog, else false
     */
    boolean runSetup(int number);

    /**
     * Get current scale weight
     * @return actual scale weight
     * @throws java.lang.Exception if problem with read weight happens
     */
    sk.tallemex.math.Number getWeight() throws Exception;
}
