/*
 * Plain mutable holder for three package-visible int values, with no methods.
 */
package unnamed;

public final class IntTriple {
    int first;
    int second;
    int third;
}
