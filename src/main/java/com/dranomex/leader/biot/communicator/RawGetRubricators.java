/*
 * Maps each RUBRICATORS record to a Rubricator by copying all seven of its fields one to one.
 */
package com.dranomex.leader.biot.communicator;

import com.dranomex.leader.biot.providers.Rubricator;

/**
 * A company's rubrics at an exposition (RUBRICATORS section): directory entry and its category.
 */
public class RawGetRubricators extends RawList<RawGetRubricators.RubricatorRecordItem> {

    public static class RubricatorRecordItem {
        public long id;
        public long exposition_id;
        public long company_id;
        public long directory_id;
        public String value;
        public String value_en;
        public long directory_pid;

        public Rubricator toRubricator() {
            // A new Rubricator is built on each call and its id is set through setId.
            Rubricator rubricator = new Rubricator();
            rubricator.setId(id);
            rubricator.setExpositionId(exposition_id);
            rubricator.setCompanyId(company_id);
            rubricator.setDirectoryId(directory_id);
            rubricator.setValue(value);
            rubricator.setValueEn(value_en);
            // directory_pid carries the category next to directory_id, so the stored rubric names
            // both the entry and its category.
            rubricator.setDirectoryPid(directory_pid);
            return rubricator;
        }
    }
}
