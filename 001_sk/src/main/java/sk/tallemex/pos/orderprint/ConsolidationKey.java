package sk.tallemex.pos.orderprint;

import holder.ConcreteCommodity;

/**
 * Key under which bill lines for the kitchen are summed, by the concrete commodity of the line.
 */
public class ConsolidationKey extends AbstractConsolidationKey<ConcreteCommodity> {
}
