/*
 * Binds a media key index to a payment type id, saved through XStream. The no-argument constructor
 * gives index 1 and payment type 0, and the class has no setters, so values come only from a
 * constructor or from loading.
 */
package helper.setup.shopper;

import com.thoughtworks.xstream.annotations.XStreamAlias;

//MOJE POZNAMKY: Trieda, ktorej instancia reprezentuje mediaklavesu priradenu k typu platby.

@XStreamAlias("MediaKey")
public class MediaKey
{
    @XStreamAlias("MediaKeyIndex")
    private int mediaKeyIndex;
    @XStreamAlias("PaymentTypeId")
    private long paymentTypeId;

    public MediaKey()
    {
        this(1, 0);
    }

    public MediaKey(int mediaKeyIndex, long paymentTypeId)
    {
        this.mediaKeyIndex = mediaKeyIndex;
        this.paymentTypeId = paymentTypeId;
    }

      public long getPaymentTypeId()
    {
        return paymentTypeId;
    }

    public int getMediaKeyIndex()
    {
        return mediaKeyIndex;
    }
}
