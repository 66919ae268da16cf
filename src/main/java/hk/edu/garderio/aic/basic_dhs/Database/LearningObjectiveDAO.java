/*
 * Supplies a fixed list of 25 learning objectives built entirely in code, with no database access.
 * Each item has an id from 1 to 25, a display name starting with that same number, file type 1,
 * and a path learning-objective-N.html where N is the id. getList builds fresh objects in a fresh
 * list on every call, so a caller can change what it gets without affecting later calls.
 */
package hk.edu.garderio.aic.basic_dhs.Database;

import hk.edu.garderio.aic.basic_dhs.Object.SingleRecyclerItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds no state. The items exist only inside the list that getList returns.
 */
public class LearningObjectiveDAO {

    /**
     * Items are appended in id order, so position i holds the objective with id i + 1. For
     * example, get(0) is id 1 and get(24) is id 25.
     */
    public List<SingleRecyclerItem> getList() {
        List<SingleRecyclerItem> learningObjectiveList = new LinkedList<>();

        // Every block sets id, name, file type and path, then appends the item. Each existing
        // block keeps the id, the name's number prefix and the path number equal.
        SingleRecyclerItem LO1 = new SingleRecyclerItem();
        LO1.setId(1);
        LO1.setName("1. Assessment of the critically ill patient");
        // File type 1 is used for every entry and passed unchanged to SingleRecyclerItem.
        LO1.setFileType(1);
        // Paths are bare file names with no directory part, all ending in .html.
        LO1.setPath("learning-objective-1.html");
        learningObjectiveList.add(LO1);

        // Names are display text that already include the number and a period, so a caller showing
        // them does not need to add numbering.
        SingleRecyclerItem LO2 = new SingleRecyclerItem();
        LO2.setId(2);
        LO2.setName("2. Airway management and obstruction");
        LO2.setFileType(1);
        LO2.setPath("learning-objective-2.html");
        learningObjectiveList.add(LO2);

        SingleRecyclerItem LO3 = new SingleRecyclerItem();
        LO3.setId(3);
        LO3.setName("3. Acute respiratory failure");
        LO3.setFileType(1);
        LO3.setPath("learning-objective-3.html");
        learningObjectiveList.add(LO3);

        SingleRecyclerItem LO4 = new SingleRecyclerItem();
        LO4.setId(4);
        LO4.setName("4. Noninvasive ventilation");
        LO4.setFileType(1);
        LO4.setPath("learning-objective-4.html");
        learningObjectiveList.add(LO4);

        SingleRecyclerItem LO5 = new SingleRecyclerItem();
        LO5.setId(5);
        LO5.setName("5. Applied cardiovascular physiology");
        LO5.setFileType(1);
        LO5.setPath("learning-objective-5.html");
        learningObjectiveList.add(LO5);

        SingleRecyclerItem LO6 = new SingleRecyclerItem();
        LO6.setId(6);
        LO6.setName("6. Shock");
        LO6.setFileType(1);
        LO6.setPath("learning-objective-6.html");
        learningObjectiveList.add(LO6);

        SingleRecyclerItem LO7 = new SingleRecyclerItem();
        LO7.setId(7);
        LO7.setName("7. Fluids");
        LO7.setFileType(1);
        LO7.setPath("learning-objective-7.html");
        learningObjectiveList.add(LO7);

        SingleRecyclerItem LO8 = new SingleRecyclerItem();
        LO8.setId(8);
        LO8.setName("8. Oliguria");
        LO8.setFileType(1);
        LO8.setPath("learning-objective-8.html");
        learningObjectiveList.add(LO8);

        SingleRecyclerItem LO9 = new SingleRecyclerItem();
        LO9.setId(9);
        LO9.setName("9. Metabolic disturbances");
        LO9.setFileType(1);
        LO9.setPath("learning-objective-9.html");
        learningObjectiveList.add(LO9);

        // From id 10 on, the name prefix and the path number both have two digits, as in
        // learning-objective-10.html.
        SingleRecyclerItem LO10 = new SingleRecyclerItem();
        LO10.setId(10);
        LO10.setName("10. Cardio-pulmonaray resuscitation");
        LO10.setFileType(1);
        LO10.setPath("learning-objective-10.html");
        learningObjectiveList.add(LO10);

        SingleRecyclerItem LO11 = new SingleRecyclerItem();
        LO11.setId(11);
        LO11.setName("11. Sepsis and septic shock");
        LO11.setFileType(1);
        LO11.setPath("learning-objective-11.html");
        learningObjectiveList.add(LO11);

        SingleRecyclerItem LO12 = new SingleRecyclerItem();
        LO12.setId(12);
        LO12.setName("12. Neurological emergencies");
        LO12.setFileType(1);
        LO12.setPath("learning-objective-12.html");
        learningObjectiveList.add(LO12);

        SingleRecyclerItem LO13 = new SingleRecyclerItem();
        LO13.setId(13);
        LO13.setName("13. Severe heart diseases");
        LO13.setFileType(1);
        LO13.setPath("learning-objective-13.html");
        learningObjectiveList.add(LO13);

        SingleRecyclerItem LO14 = new SingleRecyclerItem();
        LO14.setId(14);
        LO14.setName("14. Trauma");
        LO14.setFileType(1);
        LO14.setPath("learning-objective-14.html");
        learningObjectiveList.add(LO14);

        SingleRecyclerItem LO15 = new SingleRecyclerItem();
        LO15.setId(15);
        LO15.setName("15. Burns");
        LO15.setFileType(1);
        LO15.setPath("learning-objective-15.html");
        learningObjectiveList.add(LO15);

        SingleRecyclerItem LO16 = new SingleRecyclerItem();
        LO16.setId(16);
        LO16.setName("16. Obstetrics");
        LO16.setFileType(1);
        LO16.setPath("learning-objective-16.html");
        learningObjectiveList.add(LO16);

        SingleRecyclerItem LO17 = new SingleRecyclerItem();
        LO17.setId(17);
        LO17.setName("17. Severe intoxications");
        LO17.setFileType(1);
        LO17.setPath("learning-objective-17.html");
        learningObjectiveList.add(LO17);

        SingleRecyclerItem LO18 = new SingleRecyclerItem();
        LO18.setId(18);
        LO18.setName("18. Acute pain");
        LO18.setFileType(1);
        LO18.setPath("learning-objective-18.html");
        learningObjectiveList.add(LO18);

        SingleRecyclerItem LO19 = new SingleRecyclerItem();
        LO19.setId(19);
        LO19.setName("19. Post-operative care");
        LO19.setFileType(1);
        LO19.setPath("learning-objective-19.html");
        learningObjectiveList.add(LO19);

        SingleRecyclerItem LO20 = new SingleRecyclerItem();
        LO20.setId(20);
        LO20.setName("20. Antibiotic use");
        LO20.setFileType(1);
        LO20.setPath("learning-objective-20.html");
        learningObjectiveList.add(LO20);

        SingleRecyclerItem LO21 = new SingleRecyclerItem();
        LO21.setId(21);
        LO21.setName("21. Infection control");
        LO21.setFileType(1);
        LO21.setPath("learning-objective-21.html");
        learningObjectiveList.add(LO21);

        SingleRecyclerItem LO22 = new SingleRecyclerItem();
        LO22.setId(22);
        LO22.setName("22. Blood transfusion");
        LO22.setFileType(1);
        LO22.setPath("learning-objective-22.html");
        learningObjectiveList.add(LO22);

        SingleRecyclerItem LO23 = new SingleRecyclerItem();
        LO23.setId(23);
        LO23.setName("23. Nutrition");
        LO23.setFileType(1);
        LO23.setPath("learning-objective-23.html");
        learningObjectiveList.add(LO23);

        SingleRecyclerItem LO24 = new SingleRecyclerItem();
        LO24.setId(24);
        LO24.setName("24. Transport");
        LO24.setFileType(1);
        LO24.setPath("learning-objective-24.html");
        learningObjectiveList.add(LO24);

        // Last entry, id 25. An entry after it would continue the pattern with id 26 and
        // learning-objective-26.html.
        SingleRecyclerItem LO25 = new SingleRecyclerItem();
        LO25.setId(25);
        LO25.setName("25. Communication and team work");
        LO25.setFileType(1);
        LO25.setPath("learning-objective-25.html");
        learningObjectiveList.add(LO25);

        // The result is a LinkedList, so in-order iteration is cheap but get(i) walks from the
        // nearer end, up to about 12 steps for 25 items.
        return learningObjectiveList;
    }
}
