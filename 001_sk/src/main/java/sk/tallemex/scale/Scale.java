package sk.tallemex.scale;

/**
 * Interface for generic scale classes
 */
public interface Scale {

    /**
     * Start scale
     */
    void startScale();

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
    void loadSetup();

    /**
     * Save scale setup
     */
    void saveSetup();

    /**
     * Run setup dialog for scale if exist(for scale without dialog return false)
     * @return true if clicked OK button in setup dialog, else false
     */
    boolean runSetup();

    /**
     * Get current scale weight
     * @return actual scale weight
     * @throws java.lang.Exception if problem with read weight happens
     */
    sk.tallemex.math.Number getWeight() throws Exception;
}
