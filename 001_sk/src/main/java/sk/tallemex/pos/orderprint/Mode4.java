package sk.tallemex.pos.orderprint;

public class Mode4 extends Mode2{
	
	/**
	 * Mode2 layout at 32 columns. The sequence-number block stays 40 wide.
	 */
	public Mode4(){
		printWidth = 32;
	}
	
}
