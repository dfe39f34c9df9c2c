/*
 * Shows the configuration dialog for a fiscal module and carries its settings between the stored
 * records and the device interface. The constructor copies identity fields, VAT rates and the five
 * payment slots from Fm and the payment map into a fresh ConfigBean. runDialog hands that bean to
 * ConfigView, makes the dialog visible and dispatches to the inherited submit or cancel handling.
 * reinitFM then passes the same bean and map to SwFmInterface.
 */
package sk.tallemex.fm.sw.setup;

import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.Properties;

public class ConfigController extends Controller {
    static Logger logger = Logger.getLogger(ConfigController.class.toString());

    private Properties setup;
    private ConfigBean bean;

    
    private Fm fm;
    private Map<Long, PaymentType> payments;
    private SwFmInterface fmInterface;
    
    public ConfigController(SwFmInterface fmInterface, Fm fm,  Map<Long, PaymentType> payments, JFrame parent) {
        this.fmInterface = fmInterface;
        dialog = new ConfigView(parent, true, this);
        this.setup = this.setup;
        bean = new ConfigBean();
        
        this.fm = fm;
        this.payments=payments;
        
        
        // Without an Fm the bean keeps all ConfigBean defaults and the payment map is not read.
        if(fm!=null) {
            bean.setDkp(fm.getDkp());
            bean.setHeader(fm.getHeader());
            bean.setDic(fm.getDic());
            bean.setIco(fm.getIco());
            bean.setIcdph(fm.getIcdph());
            bean.setSn(fm.getSn());

            
            // Null or negative rates become an empty string and anything else its decimal text: -1
            // gives "" and 20 gives "20". The same rule repeats for B to E.
            if(fm.getVatA()==null || fm.getVatA()<0)
                bean.setVatA("");
            else
                bean.setVatA(""+fm.getVatA());

            if(fm.getVatB()==null || fm.getVatB()<0)
                bean.setVatB("");
            else
                bean.setVatB(""+fm.getVatB());

            if(fm.getVatC()==null || fm.getVatC()<0)
                bean.setVatC("");
            else
                bean.setVatC(""+fm.getVatC());

            if(fm.getVatD()==null || fm.getVatD()<0)
                bean.setVatD("");
            else
                bean.setVatD(""+fm.getVatD());

            if(fm.getVatE()==null || fm.getVatE()<0)
                bean.setVatE("");
            else
                bean.setVatE(""+fm.getVatE());
            
            // With an Fm present the map must hold entries under keys 1, 2, 3, 4 and 16; a missing
            // key yields null from get, and the following getName call throws
            // NullPointerException.
            PaymentType payment = payments.get(1L);
            bean.setPayment1Name(payment.getName());
            bean.setPayment1Overpay(payment.isOverPay());
            bean.setPayment1SmallestCoin(payment.getSmallestCoin());

            payment = payments.get(2L);
            bean.setPayment2Name(payment.getName());
            bean.setPayment2Overpay(payment.isOverPay());
            bean.setPayment2SmallestCoin(payment.getSmallestCoin());

            payment = payments.get(3L);
            bean.setPayment3Name(payment.getName());
            bean.setPayment3Overpay(payment.isOverPay());
            bean.setPayment3SmallestCoin(payment.getSmallestCoin());

            payment = payments.get(4L);
            bean.setPayment4Name(payment.getName());
            bean.setPayment4Overpay(payment.isOverPay());
            bean.setPayment4SmallestCoin(payment.getSmallestCoin());

            payment = payments.get(16L);
            bean.setPayment16Name(payment.getName());
            bean.setPayment16Overpay(payment.isOverPay());
            bean.setPayment16SmallestCoin(payment.getSmallestCoin());
        }
    }
    
    
    public boolean runDialog() {
        canceled = true;
        getDialog().setBean(bean);

        dialog.setVisible(true);

        // The choice between submitInvoke and cancelInvoke comes from the view, while the returned
        // value comes from the inherited isSubmitted.
        if(getDialog().isSubmitted())
            submitInvoke();
        else
            cancelInvoke();

        return isSubmitted();
    }
    
    public ConfigView getDialog() {
        return (ConfigView) dialog;
    }

    /**
     * Sends the bean as last edited plus the map given to the constructor; the fiscalized flag is
     * passed through unchanged.
     */
    public void reinitFM(boolean fiscalized) {
        fmInterface.reinitFm(fiscalized, bean, payments);
    }
    
    /**
     * The serial and emulation accessors delegate to the bean; none of these values come from Fm,
     * so they start at the ConfigBean defaults.
     */
    public int getBaudRate() {
        return bean.getBaudRate();
    }

    public void setBaudRate(int baudRate) {
        bean.setBaudRate(baudRate);
    }
    
    public int getCommunicationPort() {
        return bean.getCommunicationPort();
    }

    public void setCommunicationPort(int communicationPort) {
        bean.setCommunicationPort(communicationPort);
    }

    public void setOnlyEmulation(boolean onlyEmulation) {
        bean.setOnlyEmulation(onlyEmulation);
    }
    public boolean isOnlyEmulation() {
        return bean.isOnlyEmulation();
    }
    public void setPrinterEmulation(boolean printerEmulation) {
        bean.setPrinterEmulation(printerEmulation);
    }
    public boolean isPrinterEmulation() {
        return bean.isPrinterEmulation();
    }
}
