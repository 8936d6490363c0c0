package gardetia.util;

/**
 * Named only by a field of LMAdap that nothing reads; it holds nothing.
 */
public class AllPathsNode {
}
