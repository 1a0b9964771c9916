/*
 * Chooses which deliveries CategoryComparator checks. ALL skips the delivered check and leaves
 * only the date ordering.
 */
package app.sorting;

public enum CourseFilter {
    ALL, PORTATE, BEVANDE
}
