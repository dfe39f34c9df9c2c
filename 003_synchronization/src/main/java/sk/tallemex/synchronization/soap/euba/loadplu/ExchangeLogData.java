package sk.tallemex.synchronization.soap.euba.loadplu;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Part of the fault detail of the PLU export service. None of its content is read, so it maps no
 * elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExchangeLogData")
public class ExchangeLogData {
}
