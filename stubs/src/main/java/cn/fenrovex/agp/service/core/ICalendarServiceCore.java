// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.service.core;

/**
 * Marks the business-calendar service.
 */
public interface ICalendarServiceCore {
}
