package com.quadalix.seltania.v2.screens.privacy;

public enum PasswordManipulationPhase {
  // Phases when there's no password set on the app.
  SETUP_PASSWORD,

  // States during which a previously setup password... which is known
  // would be manipulated.. ie, removed or changed.
  REMOVE_PASSWORD,
  CHANGE_PASSWORD,

  AUTHENTICATION_ANIMATE,
  AUTHENTICATION_FINISH_ON_BACK,
}
