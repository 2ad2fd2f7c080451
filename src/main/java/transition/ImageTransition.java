package transition;

/**
 * The transition a target is given with its resource; none is run.
 */
public interface ImageTransition<T> {
}
