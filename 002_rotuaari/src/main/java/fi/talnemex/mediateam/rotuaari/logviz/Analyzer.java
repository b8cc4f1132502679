package fi.talnemex.mediateam.rotuaari.logviz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Everyone loves methods to calculate things, amirite?
 *
 */
public class Analyzer {
	/**
	 * Modes hold every value tied for the highest repeat count, in ascending order because the
	 * values are sorted first.
	 */
	private final double[] _modes;
	private final double _median;
	private final double _mean;
	private final double _max;
	private final double _min;
	private final int _count;
	private final int _distinct;
	
	/**
	 * Calculates the statistics of the given values. The array is sorted in place.
	 * @param values the values to analyze; must not be empty
	 */
	public Analyzer(int[] values) {
		if(values.length==0) {
		    throw new IllegalArgumentException("Invalid values -- I can't work under these conditions.");  			
		}
        
        // Sorting comes first because the median, min, max and the run counting below all rely on
        // ascending order.
        int num = values.length;
        
        Arrays.sort(values);
        
		if (values.length % 2 == 0) {
			// there are an even number of values
			_median = (values[num/2 - 1] + values[num/2]) / 2.0;
		} else {
			// there an an odd number of values
			_median = values[num / 2];
		}
	
		int sum = values[0];
		
		int last = values[0];
		int count = 1;
		// Starting at 2 means a value must occur at least twice to become a mode, so an array with
		// no repeats has no modes.
		int maxCount = 2;
		List modes = new ArrayList();

		
		int distinct = 1;
			 
		for  (int i = 1; i < num; i++) {
			sum += values[i];
			
			if(last != values[i] ) {
			    distinct++;
			}

			if (last == values[i]) {
				count++;
			} else {
				// A run is counted once it ends, that is, when the next value differs from it.
				if (count == maxCount) { 
					modes.add(new Integer(last));
				} else if (count > maxCount) {
					maxCount = count;
					modes.clear();			
					modes.add(new Integer(last));
				}
				count = 1;
			}
			
			last = values[i];			
		}
		// the last run ends with the array
		if (count > maxCount) modes.clear();
		if (count >= maxCount) modes.add(new Integer(last));
		
		
		_modes = new double[modes.size()];
		for(int i = 0; i < _modes.length; i++) {
			_modes[i] = ((Integer)modes.get(i)).intValue();
		}
		
		// The cast avoids integer division: the sample in main gives 35/8.0 = 4.375.
		_mean = sum/(double)num;
		_min = values[0];
		_max = values[num-1];
		_distinct = distinct;
		_count = values.length;
	}
	
	/**
	 * Same statistics for doubles. The array is sorted in place and must not be empty.
	 */
	public Analyzer(double[] values) {		
		if(values.length==0) {
		    throw new IllegalArgumentException("Invalid values -- I can't work under these conditions.");   			
		}
        
        int num = values.length;
        
        Arrays.sort(values);
                
		if (values.length % 2 == 0) {
			// there are an even number of values
			_median = (values[num/2 - 1] + values[num/2]) / 2.0;
		} else {
			// there an an odd number of values
			_median = values[num / 2];
		}
	
		double sum = values[0];
		
		double last = values[0];
		int count = 1;
		int maxCount = 2;
		List modes = new ArrayList(); //FIXME: find out the apt type of list to use here
			
		int distinct = 1;
        for (int i = 1; i < num; i++) {
            sum += values[i];
            
            if(last != values[i] ) {
                distinct++;
            }
            
            if (last == values[i]) {
                count++;
            }
            else {
                if (count == maxCount) { 
                    modes.add(new Double(last));
                }
                else if (count > maxCount) {
                        maxCount = count;
                        modes.clear();			
                        modes.add(new Double(last));
                }
                count = 1;
            }
            
            last = values[i];			
        }
        // the last run ends with the array
        if (count > maxCount) modes.clear();
        if (count >= maxCount) modes.add(new Double(last));
		
		
		_modes = new double[modes.size()];
		for(int i = 0; i < _modes.length; i++) {
			_modes[i] = ((Double)modes.get(i)).doubleValue();
		}
		
		_mean = sum/num;
		_min = values[0];
		_max = values[num-1];
		_distinct = distinct;
		_count = values.length;
    }
	
	public int getDistinct() {
		return _distinct;
	}
	
	public int getCount() {
	    return _count;
	}
	
	public double getMean() {
		return _mean;
	}
	
	public double getMedian() {
		return _median;
	}
	
	public double getMax() {
	    return _max;
	}
	
	public double getMin(){
	    return _min;
	}
	
	public double[] getModes() {
		return _modes;
	}
	
	/**
	 * Returns the smallest mode, or -1 when no value repeats.
	 */
	public double getFirstMode() {
	    if (_modes.length > 0)
	        return _modes[0];
	    
	    return -1;
	}
	
	
	public static void main(String[] args) {
		// Sorted, this is {1,3,4,4,5,5,6,7}: mean 4.375, median 4.5, modes 4 and 5.
		int[] test = {4, 5, 4, 3, 1, 5, 6, 7};
		
		Analyzer analyzer = new Analyzer(test);
		
		System.out.println(analyzer.getMean());
		System.out.println(analyzer.getMedian());
		System.out.println(analyzer.getModes()[0]);
		System.out.println(analyzer.getModes()[1]);
	}
}
