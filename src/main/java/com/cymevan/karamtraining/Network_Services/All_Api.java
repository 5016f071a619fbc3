/*
 * Collects the request addresses used by the network code as constants in an interface, which
 * makes each one implicitly public, static and final. Each address except web_api is the shared
 * Host prefix plus a path. Entries ending in "=" expect the caller to append a value, while the
 * rest are used as they stand.
 */
package com.cymevan.karamtraining.Network_Services;

public interface All_Api {

    /**
     * Changing this one prefix moves every address built from it below; web_api does not use it
     * and would stay as written.
     */
    String Host = "https://www.training-portal.example/kots/";

    String update_profile_api = Host + "api/update_profile";
    /**
     * Query-style entries stop right after the equals sign, so the caller appends the value and
     * starts any further parameters with "&", as Save_offline does after user_id.
     */
    String forgot_api = Host + "api/forgot_password?email=";
    String get_profile_api = Host + "api/get_profile";
    String get_cmpny_api = Host + "api/get_company_name?id=";
    String serch_api = Host + "api/search_trainee?type=";
    String get_myEvents = Host + "api/my_events?user_id=";
    String get_Eval_tranee = Host + "api/get_evaluation_icard_trainee_list?event_id=";
    String get_prctcl_tranee = Host + "api/get_practical_assessment_list?event_id=";
    String get_mdicl_tranee = Host + "api/get_medical_trainee_list?event_id=";
    String get_feedback_tranee = Host + "api/get_trainee_feedback_list?event_id=";
    String trnigval_add = Host + "api/add_training_evaluation_post";
    String prctcl_add = Host + "api/add_practical_assessment_post";
    String medicl_add = Host + "api/add_medial_declaration_post";
    String feedback_add = Host + "api/add_trainee_feedback_post";
    String atnds_add = Host + "api/add_attandance_sheet_post";
    String atnds_add_img = Host + "api/add_attandance_image_post";
    String login_api = Host + "api/login?email=";
    String login_api1 = Host + "api/login";
    String upload_medical = Host + "api/medical_upload";
    String add_trainee = Host + "api/add_number_trainee";

    /**
     * These viewer pages are script paths directly under the host rather than under api/, each
     * taking the event id, or for get_Eval_view the evaluation id, as its first query value.
     */
    String tolbx_view = Host + "view_toolbox_talkApi.php?event_id=";
    String clsrom_view = Host + "view_classroom_session_api.php?event_id=";
    String sfty_chk_view = Host + "view_safety_check_api.php?event_id=";
    String get_Eval_view = Host + "view_evaluation_trainer_api.php?evaluation_id=";
    String atnds_view = Host + "view_attendance_api.php?event_id=";
    String view_sfty_plg = Host + "view_safety_pledge_api.php?event_id=";
    String medicl_view = Host + "view_medical_api.php?event_id=";
    String prctcl_view = Host + "view_practical_assessment_api.php?event_id=";
    String feedback_view = Host + "view_trainee_feedback_api.php?event_id=";

    String list_dwn_aprv = Host + "api/list_approval?type=";

    String clsrom_add = Host + "api/post_add_classroom_session";
    String sfty_plg_add = Host + "api/post_add_safety_pledge";
    String tolbx_add = Host + "api/post_add_toolbox_talk";
    String sfty_add = Host + "api/add_event_data_safety";

    String trnigval_web = Host + "training_evaluation_trainer.php";
    String web_api = "http://training-portal.example/kots_demo/view_medical.php?event_id=4354&trainee_id=2555#";

 /**
  * Save_offline fetches all nine getall_ lists in one batch, appending the user id to each, and
  * stores each result in its own local table.
  */
 String getall_tolbx=Host+"api/get_all_toolbox_talk?user_id=";
 String getall_sfty_chk=Host+"api/get_data_safety_check?user_id=";
 String getall_trnigEval=Host+"api/get_all_training_evaluation?user_id=";
 String getall_clsrom=Host+"api/get_all_classroom_session?user_id=";
 String getall_prctcl=Host+"api/get_all_practical_assessment?user_id=";
 String getall_atnds=Host+"api/get_all_attandance_sheet?user_id=";
 String getall_sfty_plg=Host+"api/get_all_safety_pledge?user_id=";
 String getall_mdicl=Host+"api/get_all_medial_declaration?user_id=";
 String getall_feedback=Host+"api/get_all_trainee_feedback?user_id=";

}
