/*
 * Contract for a source of an array of local Vat values.
 */
package sk.tallemex.pegas06.server.datec.message.fm;

import sk.tallemex.pegas06.server.datec.message.out.Vat;

public interface LocalVatsInterface {

	Vat[] getLocalVats();
	
}
