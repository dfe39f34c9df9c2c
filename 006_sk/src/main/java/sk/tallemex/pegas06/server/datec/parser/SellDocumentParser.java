/*
 * Builds a SellDocument from SAX start and end tag events by walking a state machine that tracks
 * which part of the Document element is open: the header, the payments, the items with their own
 * discounts, or the document-level discounts. startElement moves into a section and creates a
 * fresh payment, item or discount object when that object's opening tag appears. endElement copies
 * the text gathered for each child tag into the object that belongs to the current state. When an
 * object's closing tag arrives, endElement adds the finished object to its list and steps the
 * state back out. The state, the objects under construction and key carry data from one callback
 * to the next, so events must arrive in document order and all fill the single document created in
 * the constructor.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.math.Number;
import sk.tallemex.pegas06.server.datec.message.in.DocumentDiscount;
import sk.tallemex.pegas06.server.datec.message.in.DocumentItem;
import sk.tallemex.pegas06.server.datec.message.in.DocumentPayment;
import sk.tallemex.pegas06.server.datec.message.in.ItemDiscount;
import sk.tallemex.pegas06.server.datec.message.in.SellDocument;

/**
 * Tag names are compared with equalsIgnoreCase throughout, so ITEMS and Items are treated alike.
 */
public class SellDocumentParser extends DocumentParser {

    /**
     * Each state is a nesting level. For example, the opening tags Document, Items, DocumentItem,
     * Discounts and ItemDiscount move the state through 1, 5, 6, 7 and 8, and their closing tags
     * move it back through 7, 6, 5 and 1.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_DOCUMENT = 1;
    private static final int STATE_HEADER = 2;
    private static final int STATE_PAYMENTS = 3;
    private static final int STATE_PAYMENT = 4;
    private static final int STATE_ITEMS = 5;
    private static final int STATE_ITEM = 6;
    /**
     * Item discounts have their own states, apart from the document-level states 9 and 10, because
     * both sections use a Discounts tag; the current state when that tag opens decides where the
     * discount goes.
     */
    private static final int STATE_ITEM_DISCOUNTS = 7;
    private static final int STATE_ITEM_DISCOUNT = 8;
    private static final int STATE_DISCOUNTS = 9;
    private static final int STATE_DISCOUNT = 10;

    /**
     * Starts at STATE_NONE, so nothing is recognised until a Document tag opens.
     */
    private int state = STATE_NONE;
    /**
     * Each of these objects is created on its opening tag and filled by its child closing tags. On
     * its own closing tag it is added to the document, or to the open item for itemDiscount, and
     * reset to null.
     */
    private DocumentPayment payment;
    private DocumentItem item;
    private ItemDiscount itemDiscount;
    private DocumentDiscount discount;
    /**
     * Holds the Key attribute of the Add element that is open. The value is the element's text,
     * which is only read at endElement, so the key has to be kept until then.
     */
    private String key;

    public SellDocumentParser() {
        document = new SellDocument();
    }

    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException {

        // Opening tags only change the state or start new objects, and element text is read later
        // in endElement. A tag the current state does not expect is ignored and leaves the state
        // unchanged.
        switch(state) {
            case STATE_NONE:
                if (qName.equalsIgnoreCase("Document")) {
                    state = STATE_DOCUMENT;
                    // These attributes come from the Document tag itself. Integer.parseInt throws
                    // NumberFormatException if Port is absent or is not an integer, and that
                    // unchecked exception ends the parse.
                    document.setDocumentType(attributes.getValue("DocumentType"));
                    document.setPort(Integer.parseInt(attributes.getValue("Port")));
                    document.setPrinterIp(attributes.getValue("PrinterIP"));
                    document.setPrinterType(attributes.getValue("PrinterType"));
                }
                break;

            case STATE_DOCUMENT:
                // The four sections may appear in any order, and each one's closing tag returns
                // the state to STATE_DOCUMENT.
                if (qName.equalsIgnoreCase("Header")) {
                    state = STATE_HEADER;
                }
                else if (qName.equalsIgnoreCase("Payments")) {
                    state = STATE_PAYMENTS;
                }
                else if (qName.equalsIgnoreCase("Items")) {
                    state = STATE_ITEMS;
                }
                else if (qName.equalsIgnoreCase("Discounts")) {
                    state = STATE_DISCOUNTS;
                }
                break;

            case STATE_HEADER:
                // Header Add entries are key/value pairs: the key is read here from the attribute
                // and is paired with the text when the tag closes.
                if (qName.equalsIgnoreCase("Add")) {
                    key = attributes.getValue("Key");
                }
                break;

            case STATE_PAYMENTS:
                // Each DocumentPayment tag gets a new object, so every payment starts empty.
                if (qName.equalsIgnoreCase("DocumentPayment")) {
                    payment = new DocumentPayment();
                    state = STATE_PAYMENT;
                }
                break;

            case STATE_PAYMENT:
                if (qName.equalsIgnoreCase("Add")) {
                    key = attributes.getValue("Key");
                }
                break;

            case STATE_ITEMS:
                if (qName.equalsIgnoreCase("DocumentItem")) {
                    item = new DocumentItem();
                    state = STATE_ITEM;
                }
                break;

            case STATE_ITEM:
                // Only a nested Discounts tag changes state here; the item's own fields are plain
                // leaf tags handled when they close.
                if (qName.equalsIgnoreCase("Discounts")) {
                    state = STATE_ITEM_DISCOUNTS;
                }
                break;

            case STATE_ITEM_DISCOUNTS:
                if (qName.equalsIgnoreCase("ItemDiscount")) {
                    itemDiscount = new ItemDiscount();
                    state = STATE_ITEM_DISCOUNT;
                }
                break;

            case STATE_DISCOUNTS:
                if (qName.equalsIgnoreCase("DocumentDiscount")) {
                    discount = new DocumentDiscount();
                    state = STATE_DISCOUNT;
                }
                break;
        }

        // tempVal is emptied on every opening tag, so the text read at the matching closing tag
        // begins here; for <Copies>2</Copies> it holds just 2.
        tempVal.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Each state reads child closing tags as fields of the object it is building, so a shared
        // tag name such as Type, Value or Description lands on a different object depending on the
        // state.
        switch (state) {
            case STATE_NONE:
                break;

            case STATE_DOCUMENT:
                if (qName.equalsIgnoreCase("Document")) {
                    state = STATE_NONE;
                }
                break;

            case STATE_HEADER:
                // Header values go straight onto the document. Integer and Long fields throw
                // NumberFormatException on empty or malformed text, and DocumentNo is also copied
                // as text into the Add map under %DocumentNo%.
                if (qName.equalsIgnoreCase("Type")) {
                    ((SellDocument)document).setType(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Copies")) {
                    ((SellDocument)document).setCopies(Integer.parseInt(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("Total")) {
                    ((SellDocument)document).setTotal(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("Subtotal")) {
                    ((SellDocument)document).setSubtotal(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("Mode")) {
                    ((SellDocument)document).setMode(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Uniqueidentifier")) {
                    ((SellDocument)document).setUniqueIdentifier(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("DocumentNo")) {
                    ((SellDocument)document).setDocumentNo(Long.parseLong(tempVal.toString()));
                    ((SellDocument)document).getAdd().put("%DocumentNo%", ((SellDocument)document).getDocumentNo() + "");
                }
                else if (qName.equalsIgnoreCase("DocumentBarcode")) {
                    ((SellDocument)document).setDocumentBarcode(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("CashierId")) {
                    ((SellDocument)document).setCashierId(Long.parseLong(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("Cashier")) {
                    ((SellDocument)document).setCashier(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("SellerId")) {
                    ((SellDocument)document).setSellerId(Long.parseLong(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("Seller")) {
                    ((SellDocument)document).setSeller(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Add")) {
                    ((SellDocument)document).getAdd().put(key, tempVal.toString());
                    // Example: <Add Key="Shop">12</Add> inside Header puts Shop -> 12 into the
                    // document's Add map; key is then cleared once it has been used.
                    key = null;
                }

                else if (qName.equalsIgnoreCase("Header")) {
                    // Closing Header returns to document level, so another section tag can open.
                    state = STATE_DOCUMENT;
                }
                break;

            case STATE_PAYMENTS:
                if (qName.equalsIgnoreCase("Payments")) {
                    state = STATE_DOCUMENT;
                }
                break;

            case STATE_PAYMENT:
                // PaymentId must be integer text, and the Value tag becomes the payment's amount.
                if (qName.equalsIgnoreCase("PaymentId")) {
                    payment.setPaymentId(Integer.parseInt(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("Value")) {
                    payment.setAmount(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("Description")) {
                    payment.setDescription(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Add")) {
                    // Payment Add pairs go into the payment's own map, not the document's, under
                    // the key saved in startElement.
                    payment.getAdd().put(key, tempVal.toString());
                    key = null;
                }

                else if (qName.equalsIgnoreCase("DocumentPayment")) {
                    ((SellDocument)document).getPayments().add(payment);
                    // The state drops back to STATE_PAYMENTS so the next DocumentPayment tag can
                    // start a fresh object.
                    payment = null;
                    state = STATE_PAYMENTS;
                }
                break;

            case STATE_ITEMS:
                if (qName.equalsIgnoreCase("Items")) {
                    state = STATE_DOCUMENT;
                }
                break;

            case STATE_ITEM:
                // Item fields come from leaf tags directly inside DocumentItem; tags inside the
                // item's Discounts section are read in the item-discount states instead.
                if (qName.equalsIgnoreCase("Type")) {
                    item.setType(tempVal.toString());
                }
                if (qName.equalsIgnoreCase("ItemBarCode")) {
                    item.setBarcode(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("ArticleNumber")) {
                    item.setArticleNumber(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Description")) {
                    item.setDescription(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Size")) {
                    item.setSize(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("SerialNo")) {
                    item.setSerialNo(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Color")) {
                    item.setColor(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("VirtualarticeNo")) {
                    item.setVirtualArticeNo(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Unit")) {
                    item.setUnit(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("NormalPrice")) {
                    item.setNormalPrice(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("ActionPrice")) {
                    item.setActionPrice(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("DiscountedPrice")) {
                    item.setDiscountedPrice(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("Quantity")) {
                    item.setQuantity(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("ItemValue")) {
                    item.setItemValue(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("ItemRounding")) {
                    item.setItemRounding(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("VATID")) {
                    // VATID is parsed as an int, while VATValue becomes a Number.
                    item.setVatId(Integer.parseInt(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("VATValue")) {
                    item.setVatValue(new Number(tempVal.toString()));
                }

                else if (qName.equalsIgnoreCase("DocumentItem")) {
                    ((SellDocument)document).getItems().add(item);
                    // The item is added only when DocumentItem closes, after any nested discounts
                    // have been attached to it.
                    item = null;
                    state = STATE_ITEMS;
                }
                break;

            case STATE_ITEM_DISCOUNTS:
                if (qName.equalsIgnoreCase("Discounts")) {
                    state = STATE_ITEM;
                }
                break;

            case STATE_ITEM_DISCOUNT:
                if (qName.equalsIgnoreCase("Type")) {
                    itemDiscount.setType(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Value")) {
                    itemDiscount.setValue(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("DiscountDescription")) {
                    itemDiscount.setDescription(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Percentage")) {
                    itemDiscount.setPercentage(new Number(tempVal.toString()));
                }

                else if (qName.equalsIgnoreCase("ItemDiscount")) {
                    // item is still the open DocumentItem here because item discounts are nested
                    // inside it, so the discount attaches to that item and not to the document.
                    item.getDiscounts().add(itemDiscount);
                    itemDiscount = null;
                    state = STATE_ITEM_DISCOUNTS;
                }
                break;

            case STATE_DISCOUNTS:
                // This closes the document-level Discounts section; the item-level Discounts
                // closes in STATE_ITEM_DISCOUNTS, so the same tag name returns to different
                // states.
                if (qName.equalsIgnoreCase("Discounts")) {
                    state = STATE_DOCUMENT;
                }
                break;

            case STATE_DISCOUNT:
                if (qName.equalsIgnoreCase("Type")) {
                    discount.setType(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("Value")) {
                    discount.setValue(new Number(tempVal.toString()));
                }
                else if (qName.equalsIgnoreCase("DiscountDescription")) {
                    discount.setDescription(tempVal.toString());
                }
                else if (qName.equalsIgnoreCase("reason")) {
                    discount.setReason(tempVal.toString());
                }

                else if (qName.equalsIgnoreCase("DocumentDiscount")) {
                    ((SellDocument)document).getDiscounts().add(discount);
                    // The finished discount is now in the document's list, and the state returns
                    // to STATE_DISCOUNTS to accept the next DocumentDiscount.
                    discount = null;
                    state = STATE_DISCOUNTS;
                }
                break;
        }

        // tempVal is emptied after every closing tag too, so text lying between two closing tags
        // does not carry over into the next value.
        tempVal.setLength(0);
    }

}
