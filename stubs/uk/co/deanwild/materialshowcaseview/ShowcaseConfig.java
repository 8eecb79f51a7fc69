// Stand-in for MaterialShowcaseView's ShowcaseConfig (the library isn't served): the delay before
// each item of a sequence shows.
package uk.co.deanwild.materialshowcaseview;

/**
 * Holds only the delay, none of the library's colours or shape.
 */
public class ShowcaseConfig {

    private long delay;

    public void setDelay(long millis) {
        delay = millis;
    }

    long getDelay() {
        return delay;
    }
}
