/* The page's side of the survey panel: the app calls these when it opens and closes the panel. */
var Pollfish = { mobile: { interface: {
    panelOpened: function () { document.body.className = 'open'; },
    panelClosed: function () { document.body.className = ''; }
} } };
