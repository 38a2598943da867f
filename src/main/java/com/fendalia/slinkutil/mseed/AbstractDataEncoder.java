package com.fendalia.slinkutil.mseed;

/**
 * Abstract class to provide for implementing classes to use.
 *
 */
public abstract class AbstractDataEncoder implements DataEncoder {

    /**
     * bias value
     */
    private int bias = 0;

    /*
     * (non-Javadoc)
     *
     * @see com.fendalia.slinkutil.mseed.DataEncoder#getBias()
     */
    @Override
    public int getBias() {
        // Bias starts at 0 and is only stored here. Subclasses decide whether to use it.
        return bias;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fendalia.slinkutil.mseed.DataEncoder#setBias(int)
     */
    @Override
    public void setBias(int bi){
        this.bias = bi;
    }

}
