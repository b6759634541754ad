package app.resources;

import dictionary.base.app.R;

/** Layout ids, from the generated R. */
public final class Layout {
    public static final int activity_main = R.layout.activity_main;
    public static final int create_set_dialog = R.layout.create_set_dialog;
    public static final int dialog_texttospeech = R.layout.dialog_texttospeech;
    public static final int flash_card_player = R.layout.flash_card_player;
    public static final int flash_card_player_land = R.layout.flash_card_player_land;
    public static final int flashcard_card = R.layout.flashcard_card;
    public static final int flashcard_player_2 = R.layout.flashcard_player_2;
    public static final int page_quiz_2 = R.layout.page_quiz_2;
    public static final int page_training_2 = R.layout.page_training_2;
    public static final int quiz_card_player = R.layout.quiz_card_player;
    public static final int quiz_question = R.layout.quiz_question;
    public static final int quiz_result = R.layout.quiz_result;
    public static final int quiz_result_land = R.layout.quiz_result_land;
    public static final int selectable_item = R.layout.selectable_item;
    public static final int spinner_card_view_item = R.layout.spinner_card_view_item;
}
