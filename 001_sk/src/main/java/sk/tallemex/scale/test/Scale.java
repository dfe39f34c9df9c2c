/*
 * Implements the scale interface without touching any device: setup and lifecycle methods do
 * nothing, runSetup always returns true and getWeight always returns 1.50.
 */
package sk.tallemex.scale.test;

import java.util.logging.Logger;

import sk.tallemex.math.Number;

public class Scale implements sk.tallemex.scale.Scale {

    static Logger logger =
        Logger.getLogger(Scale.class.toString());

    @Override
    public void startScale( int portNumber ) {
        // Setup is loaded before init so that initialisation would see the port's settings.
        loadSetup( portNumber );

        init();
    }

    @Override
    public void stopScale() {
    }

    @Override
    public void init() {
    }


    @Override
    public void loadSetup( int portNumber ) {
    }

    @Override
    public void saveSetup( int portNumber ) {
    }


    @Override
    public boolean runSetup( int portNumber ) {
        return true;
    }

    @Override
    public Number getWeight() throws Exception {
        return new Number( 1.50 );
    }

}
