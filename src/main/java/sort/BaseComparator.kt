package sort

/**
 * Base of the task list comparators (title, priority, due time): each compares two list items,
 * given as Any, and is used wherever a Comparator of tasks is taken.
 */
abstract class BaseComparator : Comparator<Any>
