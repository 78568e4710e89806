/*
 * Holds a paged list of jobs grouped into date sections and maps between a flat list position and
 * a section and row pair. ConstructBen files each job into the section matching its date, creating
 * sections as needed, then sorts the sections newest first with ComparatorJobListSectionBean.
 * addObject appends a later page and joins that page's first section onto the last one here when
 * both carry the same date. count and actualcount are plain values copied from each appended page.
 */
package com.priviria.android.bean;

import com.priviria.android.adapter.GroupBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JobBean implements Serializable {
    private static final long serialVersionUID = 3942967622816483494L;
    private int count;
    private int actualcount = 0;
    public List<JobListSectionBean> sectionItems;

    public JobBean() {
        sectionItems = new ArrayList<JobListSectionBean>();
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getActualcount() {
        return actualcount;
    }

    public void setActualcount(int actualcount) {
        this.actualcount = actualcount;
    }

    public List<JobListSectionBean> getSectionItems() {
        return sectionItems;
    }

    public void setSectionItems(List<JobListSectionBean> sectionItems) {
        this.sectionItems = sectionItems;
    }

    public int getSectionCount() {
        return sectionItems.size();
    }

    /**
     * Adds the row counts of all earlier sections to the row: with sections of 3, 2 and 4 rows,
     * section 2 row 1 gives 3 + 2 + 1 = 6.
     */
    public int getPosition(int section, int row) {
        int position = row;
        for (int i = 0; i < section; i++) {
            position += sectionItems.get(i).getSubitems().size();
        }
        return position;
    }

    /**
     * indexPath
     * first: row
     * last: section
     *
     * @param position
     */
    public GroupBaseAdapter.IndexPath getIndexPath(int position) {

        // Adds up section sizes until the running total passes the position. With sizes 3, 2 and
        // 4, position 6 first fits at a total of 9, so startin is 5 and the path is row 1, section
        // 2. A position at or beyond the total returns null.
        int totalcount = 0;
        for (int i = 0; i < sectionItems.size(); i++) {
            totalcount += sectionItems.get(i).subitems.size();
            if (position < totalcount) {

                int startin = totalcount - sectionItems.get(i).subitems.size();
                return new GroupBaseAdapter.IndexPath((position - startin), i);
            }
        }
        return null;

    }

    public int getTotalcount() {
        // A null section list counts as zero rows.
        if (sectionItems == null)
            return 0;
        int count = 0;
        for (int i = 0; i < sectionItems.size(); i++) {

            count += sectionItems.get(i).subitems.size();
        }
        return count;
    }

    public int getRowCount(int section) {
        JobListSectionBean listSectionBean = sectionItems.get(section);
        // A null entry in the section list counts as an empty section.
        if (listSectionBean == null) {
            return 0;
        }
        return listSectionBean.getSubitems().size();
    }

    /**
     * Appends the next page; takes the counts from nextPage and removes nextPage's first section
     * when it is merged.
     */
    public void addObject(JobBean nextPage) {
        if (null == nextPage) {
            return;
        }
        if (nextPage.sectionItems.size() < 1) {
            return;
        }
        // The counts are taken from the newest page, not summed.
        count = nextPage.count;
        actualcount = nextPage.actualcount;
        int lastIndex = sectionItems.size() - 1;
        JobListSectionBean lastSectionBean = sectionItems.get(lastIndex);
        // the first section of nextPage may have the same date as the last section here; merge them
        if (lastSectionBean != null && lastSectionBean.getDate() != null) {

            JobListSectionBean nextFirstSection = nextPage.getSectionItems().get(0);
            if (nextFirstSection != null && nextFirstSection.getDate() != null && nextFirstSection.getDate()
                    .equals((lastSectionBean).getDate())) {
                List<JobListItemBean> list = lastSectionBean.subitems;
                list.addAll(nextFirstSection.subitems);
                (lastSectionBean).subitems = list;
                // Dropping the merged section from nextPage keeps it from being added a second
                // time below; this also changes the caller's nextPage.
                nextPage.sectionItems.remove(0);
            }
        }
        if (nextPage.sectionItems != null && nextPage.sectionItems.size() > 0)
            sectionItems.addAll(nextPage.sectionItems);
    }

    private void addDateToSectionItems(JobListItemBean _item) {
        // priority beans are not grouped by date
        for (JobListSectionBean section : sectionItems) {
            // An undated section takes jobs without a date and every priority job; any other job
            // goes to the first section whose date string equals its own.
            if ((section.getDate() == null && (_item.getDate() == null || _item.getPriority().equals("true"))) ||
                    section.getDate() != null && section.getDate().equals(_item.getDate())) {
                section.subitems.add(_item);
                return;
            }
        }
        // No section matched, so a new one is created under the job's date; a priority job joins
        // an undated section only if one already exists.
        JobListSectionBean item = new JobListSectionBean();
        item.setDate(_item.getDate());
        item.subitems = new ArrayList<JobListItemBean>();
        item.subitems.add(_item);
        sectionItems.add(item);
    }

    public void ConstructBen(ArrayList<JobListItemBean> _listitems) {

        for (int i = 0; i < _listitems.size(); i++) {

            JobListItemBean bean = _listitems.get(i);
            addDateToSectionItems(bean);
        }
        ComparatorJobListSectionBean com = new ComparatorJobListSectionBean();
        // Sorting happens after every job is placed, so sections end up newest first, with undated
        // ones ahead of those dated up to today.
        Collections.sort(sectionItems, com);
    }
}
