package cn.jalvira.model;

import java.util.Comparator;

/**
 * Orders to-do items by time, newest first.
 */
public class ToDoModelComparator implements Comparator<ToDoModel> {

    /**
     * Compares rather than subtracts, so no long difference is cast to int; for example, times 5
     * and 9 return 1, which puts 9 first.
     */
    @Override
    public int compare(ToDoModel o1, ToDoModel o2) {


        if (o1.time == o2.time) {
            return 0;
        } else if (o1.time < o2.time) {
            return 1;
        }

        return -1;
    }
}
