/*
 * Holds a fixed number of weight levels for one edge, each starting at 0.0.
 */
package gardetia.util;

import java.util.ArrayList;

public class WeightedGraphMultiWeightEdge {
    private ArrayList<Double> mlevels  = new ArrayList<Double>();
    
    public WeightedGraphMultiWeightEdge(int levels) {
        for(int i=0; i<levels; i++){
            mlevels.add(0.0);
        }
    }
    public double getWeightLevel(int x){
        return mlevels.get(x);
    }
    
    /**
     * Set only replaces a level, so x must lie in 0 to levels-1.
     */
    public void setWeightLevel(int x, double value){
        mlevels.set(x, value);
    }
}
