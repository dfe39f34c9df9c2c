/*
 * Maps a paragon payment between JSON and the bill. toBillItem wraps the amount, text and
 * payment-type id in a Payment and adds it through bill.addPayment rather than as a bill row.
 * fromBillItem reads the three values back from a Payment.
 */
package sk.tallemex.synchronization.synchroserver.json;

import helper.Payment;
import helper.PaymentType;
import helper.WorkingBill;

import java.math.BigDecimal;

import sk.tallemex.math.Number;

public class GetParagonResponseDataItemP implements GetParagonResponseDataItemInterface
{
    /**
     * Id of the payment type; it becomes a PaymentType on import and is taken from
     * getPaymentType().getId() on export.
     */
    private Long payment;
    private String text;
    private BigDecimal amount;

    public Long getPayment()
    {
        return payment;
    }

    public void setPayment(Long payment)
    {
        this.payment = payment;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    @Override
    public void toBillItem(WorkingBill bill, Integer rowId, String itemType) throws Exception
    {
        Payment p = new Payment();

        p.setAmount(new Number(this.amount));
        p.setDescription(this.text);
        p.setPaymentType(new PaymentType(this.payment));

        bill.addPayment(p);
    }

    @Override
    public void fromBillItem(Object i)
    {
        // Objects that are not Payment instances are ignored.
        if (i instanceof Payment)
        {
            Payment data = (Payment)i;
            this.amount = data.getAmount().getBigDecimal();
            this.text = data.getDescription();
            this.payment = data.getPaymentType().getId();
        }
    }
}
