/*
 * Modal, undecorated dialog that runs a SwingWorker and shows its progress. runDialog blocks in
 * setVisible until the worker is done; after that, getState returns the worker's Long result.
 */
package view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.utils.WindowUtils;

public class ProgressDialog extends JDialog {
    private JDialog dialog;
    private JLabel label = new JLabel();
    /**
     * The range 0 to 100 matches SwingWorker progress values, so progress 42 shows as value 42
     * with the text 42%.
     */
    private JProgressBar bar = new JProgressBar(0, 100);
    
    Long state;
    
    public ProgressDialog(MainFrame frame) {
        super(frame, true);
        
        dialog = this;
        this.setUndecorated(true);
        this.setSize(300,200);
        this.setLayout(null);
        
        label.setSize(240,20);
        label.setLocation(30,30);
        this.add(label);
        
        bar.setSize(240,120);
        bar.setLocation(30,50);
        bar.setStringPainted(true);
        this.add(bar);
        
        WindowUtils.centerWindow(this);
    }
    
    public void runDialog(final SwingWorker task) {
        
        // Reset so that a result from an earlier run cannot be read after a later one fails; state
        // stays null if get throws.
        state = null;

        bar.setValue(0);
        bar.setString("0%");
        label.setText("");
        
        task.addPropertyChangeListener(new PropertyChangeListener() { 
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("progress".equals(evt.getPropertyName()) ) {
                    Integer value =  (Integer)evt.getNewValue();
                    bar.setValue(value);
                    bar.setString(value+"%");
                }
                if ("state".equals(evt.getPropertyName()) ) {
                    // The dialog is disposed once the worker is done, whether get succeeded or
                    // threw, and this ends the modal setVisible call in runDialog.
                    if (task.isDone()||task.isCancelled()) {
                        try {
                            state = (Long)task.get();
                        } 
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        } 
                        catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        catch (CancellationException e) {
                            e.printStackTrace();
                        }
                        dialog.dispose();
                    }
                }
            } 
        });
        // The listener is attached before execute so no event is missed, and the worker starts
        // before setVisible, which blocks the calling thread while the modal dialog is open.
        task.execute();
        this.setVisible(true);
    }    

   public JLabel getStateLabel() {
        return label;
    }

    public JProgressBar getProgressBar() {
        return bar;
    }
    
    public Long getState() {
        return state;
    }
}
