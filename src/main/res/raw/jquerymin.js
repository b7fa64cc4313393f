/* jquerymin: placeholder for a script bundled with the survey page; the stand-in page needs none of it. */
