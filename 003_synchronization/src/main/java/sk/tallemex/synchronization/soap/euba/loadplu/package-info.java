/**
 * Gives this package's JAXB types and elements a default XML namespace.
 */
@XmlSchema(namespace = "http://minedu.sk/sofia/WS/Reg_pokladne")
package sk.tallemex.synchronization.soap.euba.loadplu;

import javax.xml.bind.annotation.XmlSchema;
