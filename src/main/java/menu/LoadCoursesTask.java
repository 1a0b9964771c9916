/*
 * Runs as a BackgroundTask: doInBackground queries and groups the courses and stores the results
 * in two fields, then onPostExecute passes both, with the filter, to
 * OrdersActivity.showCourseGroups. The group list holds CourseType objects, while the map is keyed
 * by description strings, so the two meet only through each type's description.
 */
package menu;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.async.BackgroundTask;
import app.dao.CourseDao;
import app.data.CourseType;
import app.data.Dish;
import app.sorting.DescriptionComparator;
import app.sorting.DishComparator;

/**
 * Loads the active courses whose name contains the filter from the local database, grouped under
 * the description of their course type, and hands them to the orders screen. Every course type
 * is a group, sorted by description; a type without matching courses has no entry in the map.
 */
public class LoadCoursesTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final String filter;
    private final HashMap courseTypes;

    private ArrayList courseGroups;
    private HashMap coursesByGroup;

    public LoadCoursesTask(OrdersActivity activity, String filter, HashMap courseTypes) {
        this.activity = activity;
        this.filter = filter;
        this.courseTypes = courseTypes;
    }

    @Override
    public void onPostExecute() {
        activity.showCourseGroups(courseGroups, coursesByGroup, filter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doInBackground() {
        ArrayList courses = CourseDao.searchActiveByName(activity, filter, courseTypes);
        // Sorting before grouping keeps every group's list in DishComparator order, because
        // courses are appended in that sequence.
        Collections.sort(courses, new DishComparator());

        coursesByGroup = new HashMap();
        for (Dish course : (ArrayList<Dish>) courses) {
            // A course with no course type is left out of the map.
            if (course.getCourseType() != null) {
                // Types that share a description share one list in the map.
                String description = course.getCourseType().getDescription();
                if (!coursesByGroup.containsKey(description)) {
                    coursesByGroup.put(description, new ArrayList());
                }
                ((ArrayList) coursesByGroup.get(description)).add(course);
            }
        }

        courseGroups = new ArrayList<CourseType>(courseTypes.values());
        Collections.sort(courseGroups, new DescriptionComparator());
    }
}
