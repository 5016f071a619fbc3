/*
 * Holds the fixed text choices for a training risk-assessment form as public static, resizable
 * string lists built once when the class loads. The activity list s_work_array starts with a
 * prompt at index 0 and then names fourteen activities. By their contents, the lists hzrd_n,
 * effect_n and adtnl_cntrl_n hold the hazards, possible effects and additional control measures
 * for the activity at position n. The rsk_ lists offer numbered risk scores and rsk_lvl_aray the
 * named levels, each also led by a prompt entry. Nothing guards the lists, so a change made
 * through one reference is seen by every other reader for the life of the process.
 */
package com.cymevan.karamtraining.constants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves only as a holder of static lists. It declares no constructor, so Java supplies a public
 * no-argument one, though an instance adds nothing since every member is static.
 */
public class All_Array {

    /**
     * Position 0 is a prompt rather than an activity, so the fourteen activities sit at positions
     * 1 to 14. For example, position 2, Ladder climbing, matches by content the lists hzrd_2,
     * effect_2 and adtnl_cntrl_2. Wrapping Arrays.asList in a new ArrayList gives a list that can
     * grow or shrink, which the fixed-size Arrays.asList view alone would not allow.
     */
    public static ArrayList<String> s_work_array = new ArrayList<String>(Arrays.asList(
            "Please Select work Activity",
            "Work/Environment Condition",
            "Ladder climbing",
            "Working on fixed line",
            "Rope Protection",
            "Training",
            "Working on Roof Top/Unprotcted Edge Fragile surfaces",
            "Working in Explosive Environments",
            "Installation of Rope Access and Rescue Systems",
            "Confined Space Entry",
            "Lifting Operations",
            "Manual Handling (moving or lifting a load)",
            "Working with Electrical Equipment",
            "Hot Work",
            "Emergency Response"
       ));

    /**
     * Hazards for position 1, Work/Environment Condition. Unlike s_work_array, the per-activity
     * lists carry no prompt entry, so their first real item is at index 0.
     */
    public static ArrayList<String> hzrd_1 = new ArrayList<String>(Arrays.asList(
            "Untidy site",
            "Heavy Rain",
            "Slips and Trips",
            "Hot & humid environment"
    ));

    /**
     * Effects for position 1. The lists in a group differ in length (four hazards, six effects and
     * five controls here), so the same index in hzrd_1 and effect_1 does not name a linked pair.
     */
    public static ArrayList<String> effect_1 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Dizziness",
            "Body Injuries",
            "Slips and Trips",
            "Exposure",
            "Heat Exhaustion"
    ));

    /**
     * Controls for position 1. An entry is free text of any length; the first one here is a single
     * string holding several sentences, and it remains one element of the list.
     */
    public static ArrayList<String> adtnl_cntrl_1 = new ArrayList<String>(Arrays.asList(
            "Site specific safety inductions and familarization of all persons Locations of Fire Extinguishers, First aid facilities, escape routes, exclusion zones etc. highlighted to all candidates and trainers",
            "Wear full PPE when executing ALL works above 1.8m",
            "Good house keeping",
            "Personnel to avoid at risk work/training in heavy rain or wind above 12m/ps",
            "Trainers and Candidates to have adequate hydrating drinks & rest Breaks"
    ));

    /**
     * Hazards for position 2, Ladder climbing, two entries.
     */
    public static ArrayList<String> hzrd_2 = new ArrayList<String>(Arrays.asList(
            "Slip Trip",
            "Falling from Height"
    ));

    /**
     * The only effect given for ladder climbing, so this list has size 1.
     */
    public static ArrayList<String> effect_2 = new ArrayList<String>(Arrays.asList(
            "Body Injuries"
    ));

    /**
     * Ladder controls, seven entries. The 4:1 ratio and the 3-pt and 100% tie-off figures are
     * stored only as text, and nothing in this class reads them as numbers.
     */
    public static ArrayList<String> adtnl_cntrl_2 = new ArrayList<String>(Arrays.asList(
            "Ensure ladder system is in correct working order and fit for use",
            "Regular inspection for equipment to be done by competent person",
            "Proper demonstration of 3-pt contact by Trainer",
            "Activity done under supervision of competent trainer",
            "Ensure 100% tie off all the time on vertical ladder",
            "Maintain 4:1 angel ration in portable ladder",
            "check for surface before installing a portable ladder"
    ));

    /**
     * Hazards for position 3, Working on fixed line, three entries.
     */
    public static ArrayList<String> hzrd_3 = new ArrayList<String>(Arrays.asList(
            "Dropped Objects",
            "Failure of Equipment",
            "Falling from Height"
    ));

    /**
     * Effects for fixed-line work. The list repeats the three hazard names and adds Suspension
     * Trauma, making four entries.
     */
    public static ArrayList<String> effect_3 = new ArrayList<String>(Arrays.asList(
            "Dropped Objects",
            "Failure of Equipment",
            "Suspension Trauma",
            "Falling from Height"
    ));

    /**
     * Controls for fixed-line work, six entries.
     */
    public static ArrayList<String> adtnl_cntrl_3 = new ArrayList<String>(Arrays.asList(
            "Wear suitable fall arrest and PPE",
            "Ensure the rigger is suitably trained and experienced",
            "Always maintain a minimum two points of contact to the structure or fixed line",
            "Ensure suitable anchor points are used",
            "Barricade zone to prevent access by unauthorized personnel",
            "Rescue plan organized and agreed between team members"
    ));

    /**
     * Hazards for position 4, Rope Protection, four entries.
     */
    public static ArrayList<String> hzrd_4 = new ArrayList<String>(Arrays.asList(
            "Falling from height",
            "Failure of Equipment",
            "Dropped objects",
            "Simops"
    ));

    /**
     * Effects for rope protection. The effect lists for positions 6, 7, 8, 9, 11, 12 and 13 hold
     * these same four strings, yet each is a separate object, so editing one leaves the others
     * unchanged.
     */
    public static ArrayList<String> effect_4 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Body Injury",
            "Serious Injury",
            "Equip Damage"
    ));

    /**
     * Rope-protection controls, eleven entries. Some points run across two entries, such as the
     * note ending in To be installed and the entry after it, so reordering or deleting entries can
     * split a statement in two.
     */
    public static ArrayList<String> adtnl_cntrl_4 = new ArrayList<String>(Arrays.asList(
            "The working line, backup line cowstails MUST all be suitably protected",
            "The L3 shall follow IRATA ICOP(annexure P) for Hierarchy for rope protection",
            "Suitable rope protection/ edge protection to be used for the significant hazards such as: sharp edges, abrasive edges, heat sources / hot works, corrosive substances, rotating equipments, and pressurised fluids",
            "Heavy Duty \ufffd Edge Pro to be used on abrasive structural edges",
            "Hot Works - Rope Pro to be used for all hot works and heat sources",
            "Heavy Duty - Rope Pro to be used for abrasive edges, rotating equipments and blasting activities where deemed necessary",
            "General Duty - Rope Pro to be used for corrosive materials, and abrasive areas and edges, as deemed necessary",
            "Note for the Hot Works and General Duty rope protectors: To be installed",
            "so there is ONE separate rope protector for EACH rope",
            "Note for Heavy Duty Protectors, only one for TWO ropes is acceptable",
            "Adequate bagging of excess rope required to protect it from damage"
    ));

    /**
     * Hazards for position 5, Training, five entries.
     */
    public static ArrayList<String> hzrd_5 = new ArrayList<String>(Arrays.asList(
            "Falling from height",
            "Failure of Equipment",
            "Dropped objects",
            "Suspension Trauma",
            "Weather Conditions"
    ));

    /**
     * Effects for training, three entries.
     */
    public static ArrayList<String> effect_5 = new ArrayList<String>(Arrays.asList(
            "Falls from height",
            "Body Injuries",
            "Equipment damage"
    ));

    /**
     * Training controls, thirteen entries. The first entry carries no measure of its own and
     * points back to earlier text. The heights written in later entries (4m, 6 mtrs, 3m) are plain
     * text, and no code in this class enforces them.
     */
    public static ArrayList<String> adtnl_cntrl_5 = new ArrayList<String>(Arrays.asList(
            "As above",
            "Exclusion zone and hard hat area: All persons to recognize that the barricade zone is a no-go pr safety zone, So all must wear acceptable EN or ASNI standard helmet",
            "Lanyard any tools etc and empty pockets to avoid dropped objects",
            "Check the vertical lines are fit for use with trainer prior to use",
            "Ensure all equipment is certified for use and inspected prior to use",
            "Always maintain a minimum three points of contact at all times",
            "Wear suitable fall arrest and PPE",
            "Ensure all Instructors are suitably trained and experienced",
            "Ensure all care and instruction is given to candidates, using the principle of Demonstrate, Imitate, Consolidate",
            "Equipment familiarization to occur on ground and in safe area Candidate to show good understanding of the equipment BEFORE using",
            "All new Climbing & Rescue manoeuvres must be within 4m from ground",
            "Teach the technique at lower level height ensure the candidate are we understood the technique",
            "Climbing height not more than 6 mtrs Only when a candidate shows good working knowledge of the techniques can he then attempt to go higher than 3m. Special care to be taken for descending and ascending Efficient recovery plan in place to limit the effects of suspension trauma"
    ));

    /**
     * Hazards for position 6, Working on Roof Top/Unprotcted Edge Fragile surfaces, three entries.
     */
    public static ArrayList<String> hzrd_6 = new ArrayList<String>(Arrays.asList(
            "Falling from Height",
            "Failure of Equipment",
            "Dropped Objects"
    ));

    /**
     * Effects for position 6; the same four strings as effect_4, held in a separate list.
     */
    public static ArrayList<String> effect_6 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Body Injury",
            "Serious Injury",
            "Equip Damage"
    ));

    /**
     * Controls for roof and edge work, eight entries.
     */
    public static ArrayList<String> adtnl_cntrl_6 = new ArrayList<String>(Arrays.asList(
            "Identify the fragile surfaces and barricade he area",
            "Provide hard or visual barication for unprotracted edges",
            "Ensue the 100% tie off all the time",
            "Provide close monitoring",
            "All designated HLL anchors, and fixed to existing structure, must carry valid inspection certification",
            "Tensioning load must follow the manufacturers instructions",
            "End anchors and intermediate anchors of sufficient strength and as per manufacturers instructions",
            "Use carolling board where required to walk on fragile surface"
    ));

    /**
     * Hazards for position 7, Working in Explosive Environments, three entries. hzrd_9 repeats
     * these same three strings.
     */
    public static ArrayList<String> hzrd_7 = new ArrayList<String>(Arrays.asList(
            "Exposure to toxic atmospheres",
            "Source of ignition",
            "Explosion"
    ));

    /**
     * Effects for explosive environments, four entries.
     */
    public static ArrayList<String> effect_7 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Body Injury",
            "Serious Injury",
            "Equip Damage"
    ));

    /**
     * Controls for explosive environments, seven entries.
     */
    public static ArrayList<String> adtnl_cntrl_7 = new ArrayList<String>(Arrays.asList(
            "Consideration given to the nature of the environment, and if it constitutes a confined space",
            "All possible sources of explosive atmospheres to be isolated and removed from the works locations if possible",
            "Fire retardant coverall to be worn",
            "All possible sources of ignition to be removed from the works processes",
            "Use of alloy carabiners not permitted (can generate incendiary spark)",
            "Do not carry non-intrinsically safe items to site",
            "Do not carry ignition sources on site"
    ));

    /**
     * Hazards for position 8, Installation of Rope Access and Rescue Systems, five entries.
     */
    public static ArrayList<String> hzrd_8 = new ArrayList<String>(Arrays.asList(
            "Falling from height",
            "Failure of equipment",
            "Suspension trauma",
            "Dropped objects",
            "Simops"
    ));

    /**
     * Effects for rigging installation, four entries.
     */
    public static ArrayList<String> effect_8 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Body Injury",
            "Serious Injury",
            "Equip Damage"
    ));

    /**
     * Controls for rigging installation, eleven entries. The 15kN anchor strengths and the 3 and 6
     * mtr heights are stored as text and are not checked anywhere in this class.
     */
    public static ArrayList<String> adtnl_cntrl_8 = new ArrayList<String>(Arrays.asList(
            "Ensure all equipment is certified for use and inspected prior to use",
            "Vessel equipment movements to be isolated before accessing site",
            "Safe Line Minimum end anchors of 15kN",
            "Twin rope anchor points (min 15kN static strength)",
            "trainer shall demonstrate all the maneuvers at 3 mtr height and nobody allows climb more than 6 mtr height",
            "All anchors shall be rigged to structure by company standard equipment",
            "Install safe lines for safe access to rigging areas and vessel openings",
            "Ensure the rigger is suitably trained and experienced.lead trainer shall complete and or inspect all rigging",
            "Always maintain a minimum two points of contact to the structure or ropes at all times when suspended",
            "All access ladders must be installed with fall arrest line. Use static rope and approved rope grab",
            "Never rig main work back-up lines to handrails"
    ));

    /**
     * Hazards for position 9, Confined Space Entry, six entries. They combine height-related
     * hazards with the three atmospheric hazards also listed in hzrd_7.
     */
    public static ArrayList<String> hzrd_9 = new ArrayList<String>(Arrays.asList(
            "Falling from height",
            "Dropped objects",
            "Suspension trauma",
            "Exposure to toxic atmospheres",
            "Source of ignition",
            "Explosion"
    ));

    /**
     * Effects for confined-space entry, four entries.
     */
    public static ArrayList<String> effect_9 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Body Injury",
            "Serious Injury",
            "Equip Damage"
    ));

    /**
     * Controls for confined-space entry, fourteen entries. Three consecutive entries cover escape
     * sets, so removing one changes the meaning of the rest.
     */
    public static ArrayList<String> adtnl_cntrl_9 = new ArrayList<String>(Arrays.asList(
            "All client and Company procedures followed for confined space entry",
            "Designated Entry Supervisor, as vessel standby person, to review and approve all entry documentation is correct and adequate",
            "Vessel to be opened and purged at least 24-48 hrs prior to scheduled entry",
            "Vessel to be purged and gas tested prior to entry",
            "Continuous gas testing and monitoring by client required",
            "Adequate communications (minimum by verbal) to be established",
            "Adequate mechanical ventilation and lighting to be established",
            "Radioactive norms to be tested and monitored as required",
            "Minimum two (2) escape routes from works locations required",
            "Escape sets are to be supplied and the technicians trained in their use",
            "Escape sets to be full, in good working condition, and with in date inspection",
            "Escape sets for all staff must be carried and accessible at all times",
            "Emergency Breathing Apparatus (BA) available as per client requirement",
            "All staff to have individual head torches and back up pencil light"
    ));

    /**
     * Hazards for position 10, Lifting Operations, seven entries.
     */
    public static ArrayList<String> hzrd_10 = new ArrayList<String>(Arrays.asList(
            "Falling from height",
            "Dropped objects",
            "Suspension trauma",
            "Machine moving parts",
            "Simops",
            "Heavy Load",
            "Pinch Point"
    ));
    public static ArrayList<String> effect_10 = new ArrayList<String>(Arrays.asList(
            ""
    ));
    /**
     * Lifting controls, ten entries. The fifth and sixth entries together form one requirement, so
     * they must stay adjacent and in this order.
     */
    public static ArrayList<String> adtnl_cntrl_10 = new ArrayList<String>(Arrays.asList(
            "Lifting Plan to be generated befor any liftng operations",
            "Competante Lifting Supervisor to be appointed",
            "Lifting Supervisor to ensure all lifting operations are planned & managed",
            "All lifting equipments to be certified and used in correct manner",
            "Heavy lift operations require a Company specific Lifting Plan, which must be",
            "Authorised by both Company management and the client management",
            "Max load that can be applied to rope access equipment is one person or 100kg",
            "Potential dangers of swinging loads and crushing of operatives is high",
            "No heavy loads to be raised or lowered above personnel",
            "Barricade are bellow"
    ));

    /**
     * Hazards for position 11, Manual Handling (moving or lifting a load), six entries.
     */
    public static ArrayList<String> hzrd_11 = new ArrayList<String>(Arrays.asList(
            "Heavy Load",
            "Pinch Point",
            "Slips and Trips",
            "Simops",
            "Untidy work site",
            "Dropped Objects"
    ));
    /**
     * Effects for manual handling, four entries.
     */
    public static ArrayList<String> effect_11 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Body Injury",
            "Serious Injury",
            "Equip Damage"
    ));
    /**
     * Controls for manual handling, five entries.
     */
    public static ArrayList<String> adtnl_cntrl_11 = new ArrayList<String>(Arrays.asList(
            "The Company guideline on manual handling to be followed at all times",
            "Mechanical lifting alternatives to be used wherever possible",
            "Use safe lifting manual handling techniques at all times",
            "Personnel to perform warm-up exercises before any strenuous activity",
            "All tools to have appropriate lanyard as per the company requirements"
    ));

    /**
     * Hazards for position 12, Working with Electrical Equipment, three entries.
     */
    public static ArrayList<String> hzrd_12 = new ArrayList<String>(Arrays.asList(
            "Electric Shock",
            "Electrical hazard",
            "Source of ignition"
    ));
    /**
     * Effects for electrical work, four entries.
     */
    public static ArrayList<String> effect_12 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Body Injury",
            "Serious Injury",
            "Equip Damage"
    ));
    /**
     * Controls for electrical work, four entries.
     */
    public static ArrayList<String> adtnl_cntrl_12 = new ArrayList<String>(Arrays.asList(
            "Ensure all equipments to be worked on are isolated and tagged out accordingly. SPECIFY REQUIREMENT & EQUIPMENT",
            "Wear Company standard cat III PPE as issued",
            "All hand tools to be insulated",
            "Items to be inspected and repaired to be clarified with client"
    ));

    /**
     * Hazards for position 13, Hot Work, eight entries, the longest hazard list in the class.
     */
    public static ArrayList<String> hzrd_13 = new ArrayList<String>(Arrays.asList(
            "Falling from height",
            "Source of ignition",
            "Electrical hazard",
            "Dropped Objects",
            "Machine moving parts",
            "Flying objects",
            "Simops",
            "Inhalation of dust"
    ));
    /**
     * Effects for hot work, four entries.
     */
    public static ArrayList<String> effect_13 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Body Injury",
            "Serious Injury",
            "Equip Damage"
    ));
    /**
     * Controls for hot work, six entries. The blank line before the closing bracket adds no
     * element.
     */
    public static ArrayList<String> adtnl_cntrl_13 = new ArrayList<String>(Arrays.asList(
            "Ensure all equipment is in correct working order",
            "Keep the fire extinguisher near to the work place",
            "Alwas maintain fire escape plan",
            "keep the fir watch all the time",
            "Ensure rope system is positioned away from machinery moving parts",
            "Ensure the all the escape routes are identified and marked"

    ));

    /**
     * Hazards for position 14, Emergency Response, the last activity. The list holds a single
     * entry.
     */
    public static ArrayList<String> hzrd_14 = new ArrayList<String>(Arrays.asList(
            "Failure to respond accordingly in a timely fashion"
    ));
    /**
     * Effects for emergency response: three entries, without the Equip Damage item found in the
     * four-entry effect lists.
     */
    public static ArrayList<String> effect_14 = new ArrayList<String>(Arrays.asList(
            "Fatality",
            "Body Injury",
            "Serious Injury"
    ));
    /**
     * Controls for emergency response, sixteen entries, the most of any control list. Several
     * points continue from one entry into the next, so the order of entries matters.
     */
    public static ArrayList<String> adtnl_cntrl_14 = new ArrayList<String>(Arrays.asList(
            "Rig for Rescue (releasable systems Haul Lower)",
            "Rig for rescue rigging established to enable an immediate rope descent, lowering of the technician to the ground, or hoisting to safe platform",
            "Snatch From Ascender Snatch from descender. And descent to ground safe deck level",
            "Ascent Descent via twin rope system",
            "Via existing ladder, walkway, stair etc",
            "Three (3) man team is mandatory in all H2S environments, regardless of level of H2S risk",
            "Equipments to be used : min rope (ie 50m x2), Backup Device",
            "Rescue is not to proceed if the safety of the rescuer is in any doubt",
            "Rescue specific equipment to be made immediately available on site",
            "Lead trainer MUST manage and execute all rescues wherever possible",
            "Ensure that all the team members fully understand the ACME and Client",
            "All snatch type rope rescues MUST utilise a two person rated back up device",
            "Minimum two (2) escape routes from works locations required. One via work",
            "Locations of fire extinguishers, first aid facilities, escape routes etc",
            "Back-up devices are NOT to be utilised for any rescue rope management",
            "EMERGENCY NUMBERS LIST Keep a record of the site specific numbers"
    ));

    /**
     * Choices for the L rating. Index 0 is the prompt and index i holds the text of i, so a chosen
     * index of 3 gives the string 3, and index 0 is the only entry that is not a number.
     */
    public static ArrayList<String> rsk_Larry = new ArrayList<String>(Arrays.asList(
            "Please select Risk Evaluation L",
            "1",
            "2",
            "3",
            "4",
            "5"
    ));

    /**
     * The S rating uses the same layout, with values 1 to 5 at indices 1 to 5.
     */
    public static ArrayList<String> rsk_Sarry = new ArrayList<String>(Arrays.asList(
            "Please select Risk Evaluation S",
            "1",
            "2",
            "3",
            "4",
            "5"
    ));

    /**
     * Values 1 to 25 at indices 1 to 25, with 26 entries in all. Since 25 is 5 × 5, the product of
     * any L choice and any S choice has an entry here; for example, 3 × 4 = 12 is at index 12.
     */
    public static ArrayList<String> rsk_rlarry = new ArrayList<String>(Arrays.asList(
            "Please select Risk Evaluation OR",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25"

    ));

    /**
     * Same values as rsk_Larry under a different prompt. It is a separate object, so a change to
     * one list does not reach the other.
     */
    public static ArrayList<String> rsk_c_Larry = new ArrayList<String>(Arrays.asList(
            "Please select Risk control L",
            "1",
            "2",
            "3",
            "4",
            "5"
    ));

    /**
     * Same values as rsk_Sarry under its own prompt, again as a separate list.
     */
    public static ArrayList<String> rsk_c_Sarry = new ArrayList<String>(Arrays.asList(
            "Please select Risk control S",
            "1",
            "2",
            "3",
            "4",
            "5"
    ));

    /**
     * Like rsk_rlarry, it has 26 entries, with the prompt at index 0 and the values 1 to 25 after
     * it. Only the prompt text differs.
     */
    public static ArrayList<String> rsk_c_rlarry = new ArrayList<String>(Arrays.asList(
            "Please select Risk control RR",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25"

    ));

    /**
     * Named levels after the prompt: LOW at 1, MEDIUM at 2 and HIGH at 3, so a higher index means
     * a higher level.
     */
    public static ArrayList<String> rsk_lvl_aray = new ArrayList<String>(Arrays.asList(
            "Please select Risk Level to acceptance",
            "LOW",
            "MEDIUM",
            "HIGH"
    ));


}
