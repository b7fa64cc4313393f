/*
 * Bundles a survey's redirect URL, its questions, the intro Credentials and an OfferBalance.
 */
package app.example;

import java.util.ArrayList;

public final class SurveyData {
    public String redirectUrl;
    public ArrayList<SurveyQuestion> questions;
    public Credentials intro;
    public OfferBalance surveys;
}
