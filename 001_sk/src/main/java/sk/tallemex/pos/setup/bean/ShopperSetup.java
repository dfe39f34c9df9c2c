/*
 * Holds shopper options: five behaviour codes and a default price level, all ints that start at 0.
 * Their setters store any int as given. getBehaviourItems lazily builds the list of behaviour
 * codes 0, 1 and 2 on the first call and returns that same list afterwards.
 */
package sk.tallemex.pos.setup.bean;

import java.util.ArrayList;
import java.util.List;

public class ShopperSetup {

	/**
	 * The default of 0 matches the first entry of getBehaviourItems.
	 */
	private int packedSaleBehaviour = 0;
	private int secondPriceBehaviour = 0;
	private int refundBehaviour = 0;
	private int voidBehaviour = 0;
	private int containerReturnBehaviour = 0;
	private int defaultPriceLevel = 0;
	private List<Integer> behaviourList;

	public ShopperSetup(){

	}

	/**
	 * The returned list is mutable and shared between callers. The behaviour setters accept any
	 * int, not only the values in this list.
	 */
	public List<Integer> getBehaviourItems(){
		if(behaviourList==null) {
			behaviourList = new ArrayList<Integer>();
			behaviourList.add(0);
			behaviourList.add(1);
			behaviourList.add(2);
		}
		return behaviourList;
	}

	public int getPackedSaleBehaviour() {
		return packedSaleBehaviour;
	}

	public void setPackedSaleBehaviour(int packedSaleBehaviour) {
		this.packedSaleBehaviour = packedSaleBehaviour;
	}

	public int getRefundBehaviour() {
		return refundBehaviour;
	}

	public void setRefundBehaviour(int refundBehaviour) {
		this.refundBehaviour = refundBehaviour;
	}

	public int getSecondPriceBehaviour() {
		return secondPriceBehaviour;
	}

	public void setSecondPriceBehaviour(int secondPriceBehaviour) {
		this.secondPriceBehaviour = secondPriceBehaviour;
	}

	public int getVoidBehaviour() {
		return voidBehaviour;
	}

	public void setVoidBehaviour(int voidBehaviour) {
		this.voidBehaviour = voidBehaviour;
	}

	public int getContainerReturnBehaviour() {
		return containerReturnBehaviour;
	}

	public void setContainerReturnBehaviour(int containerReturnBehaviour) {
		this.containerReturnBehaviour = containerReturnBehaviour;
	}

	public int getDefaultPriceLevel() {
		return defaultPriceLevel;
	}

	public void setDefaultPriceLevel(int defaultPriceLevel) {
		this.defaultPriceLevel = defaultPriceLevel;
	}

}
