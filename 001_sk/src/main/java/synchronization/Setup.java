/*
 * Abstract Swing panel with a null layout, so subclasses must place their children with explicit
 * bounds; it holds an optional Synchronizer.
 */
package synchronization;

import java.util.Locale;

import javax.swing.JPanel;

public abstract class Setup extends JPanel {

    protected Synchronizer synchronizer = null;

    public Setup( Locale locale )
    {
        super();
        setLayout( null );
    }

    public Setup( Synchronizer synchronizer, Locale locale )
    {
        // Chains to the locale constructor so the null layout is set before the synchronizer is
        // stored.
        this( locale );
        this.synchronizer = synchronizer;
    }

    public Synchronizer getSynchronizer()
    {
        return synchronizer;
    }

}
