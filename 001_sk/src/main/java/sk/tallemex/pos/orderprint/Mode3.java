/*
 * Keeps Mode1's behaviour but sets the inherited printWidth to 32 characters.
 */
package sk.tallemex.pos.orderprint;

public class Mode3 extends Mode1{
	
	public Mode3(){
		printWidth = 32;
	}
	
}
