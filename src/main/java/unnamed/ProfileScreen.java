package unnamed;

public final class ProfileScreen extends BaseScreen
{
  private int formType;
  private TextInputField countryField;
  private TextInputField localityField;
  private TextInputField regionField;
  private TextInputField dayField;
  private TextInputField monthField;
  private TextInputField yearField;
  private CheckItem maleBox;
  private CheckItem femaleBox;
  private CheckItem unspecifiedBox;
  private TextInputField nicknameField;
  private TextInputField statusField;
  private Object entryData;

  public final boolean handleKeyUp(int i, int i1)
  {
    return false;
  }
  
  public final boolean handleKeyDown(int i, int i1)
  {
    return false;
  }
  
  public final boolean handleTouch(int i, int i1)
  {
    return false;
  }
  
  public final boolean handlePointer(int i, int i1)
  {
    return false;
  }
  
  public final void onAction(int action) {
    selectItem(action);
  }
  
  public final void onCancel(int key)
  {
    if (key == 1) {
      ProfileService.cancelProfileRequest();
    }
  }
  
  public final void paintContent(MirroredGraphics graphics) {}
  
  public final void onDialogActivated(MenuPanel dialog) {}
  
  // Keeps the three option boxes mutually exclusive.
  public final void onClearKey() {
    switch (formType) {
    default:  
    case 5: case 6: case 7: case 8: 
    break;
    case 2: case 9: case 10: 
      CheckItem firstBox = maleBox;
      CheckItem secondBox = femaleBox;
      CheckItem thirdBox = unspecifiedBox;
      if ((firstBox != null) && (firstBox.isChecked())) {
        if (secondBox != null) {
          secondBox.setChecked(false);
        }
        if (thirdBox != null) {
          thirdBox.setChecked(false);
        }
        break;
      }if ((secondBox != null) && (secondBox.isChecked())) {
        if (firstBox != null) {
          firstBox.setChecked(false);
        }
        if (thirdBox != null) {
          thirdBox.setChecked(false);
        }
        break;
      }if ((thirdBox != null) && (thirdBox.isChecked())) {
        if (firstBox != null) {
          firstBox.setChecked(false);
        }
        if (secondBox != null) {
          secondBox.setChecked(false);
        }
      }
    }
  }
  
  public ProfileScreen(int formType, Object entryData)
  {
    this.formType = formType;
    this.entryData = entryData;
    switch (formType) {
    case 2: case 9: case 10: 
      showHint = true;
      break;
    case 5: case 6: case 7: case 8: 
      showHint = false;
      break;
    default: 
      break;
    }
  }
  
  public final void onMenuRefresh() { switch (formType) {
    default:  
      break;
    case 5: case 7: 
      setRightLabel(Strings.get((short)6));
      break;
    case 6: case 8: 
      setRightLabel(Strings.get((short)6));
      setLeftLabel(Strings.get((short)2));
      break;
    case 2: case 9: case 10: 
      setLeftLabel(Strings.get((short)42));
      setRightLabel(Strings.get((short)8));
    }
  }
  
  public final void onOptionKey()
  {
    switch (formType) {
    case 2: case 5: 
      ProfileService.back();
      break;
    case 6: 
      ProfileService.backFromProfileView();
      break;
    case 7: 
      ProfileService.backToAuthRequest();
      break;
    case 8: 
      ProfileService.backToParticipants();
      break;
    case 9: 
      ProfileService.leaveNicknameForm();
      break;
    case 10: 
      ProfileService.navigate(((short)7));
    }
  }
  
  public final void onSelectKey()
  {
    switch (formType) {
    default: 
      break;
    case 2: case 9: case 10: 
      String dayText = dayField.text.trim();
      String monthText = monthField.text.trim();
      String yearText = yearField.text.trim();
      boolean valid = false;
      // Either a complete valid date or no date at all is accepted.
      if (!ContactsView.isBlank(dayText) && !ContactsView.isBlank(monthText) && !ContactsView.isBlank(yearText) && UserProfile.isValidDate(dayText, monthText, yearText)
          || ContactsView.isBlank(dayText) && ContactsView.isBlank(monthText) && ContactsView.isBlank(yearText)) {
        valid = true;
      }
      if (valid) {
        int entryType = 5;
        UserProfile profile = new UserProfile(dayField.text, monthField.text, yearField.text, UserProfile.encodeFlag(maleBox.checked, femaleBox.checked), countryField.text, regionField.text, localityField.text, nicknameField.text, statusField.text);
        ProfileService.rememberNickname(profile.nickname);
        ProfileService.rememberStatus(profile.status);
        switch (formType) {
        case 9: 
          entryType = 7;
          break;
        case 10: 
          entryType = 6;
        }
        ProfileService.saveEntry(profile, entryType);
        ProfileService.pendingProfile = profile;
      } else {
        ProfileService.showMessage(Strings.get((short)409), true, false);
      }
      break;
    case 6: 
      UserProfile entry = (UserProfile)entryData;
      ProfileService.backFromProfileView();
      ProfileService.inviteProfileUser(entry.userInfo.getJid());
      break;
    case 8: 
      UserProfile entry2 = (UserProfile)entryData;
      ProfileService.backToParticipants();
      ProfileService.inviteProfileUser(entry2.userInfo.getJid());
    }
  }
  
  public final void onLayoutChanged()
  {
    switch (formType) {
    case 2: case 9: case 10: 
      setTitle(ContactsView.truncateText(titleFont, screenWidth, Strings.get((short)571)));
      UserProfile entry = (UserProfile)entryData;
      statusField = new TextInputField(0, 20, 4, 2, 2, 2, this, font, 524288, 160, Strings.get((short)351));
      statusField.setText(entry.status);
      addItem(statusField);
      nicknameField = new TextInputField(0, 20, 4, 2, 2, 2, this, font, 524288, 64, Strings.get((short)328));
      nicknameField.setText(entry.nickname);
      addItem(nicknameField);
      addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, Strings.get((short)405), titleFont));
      dayField = new TextInputField(0, 20, 4, 2, 2, 2, this, font, 2, 2, new StringBuffer().append(Strings.get((short)410)).append(" (1-31)").toString());
      dayField.setText(entry.birthDay);
      addItem(dayField);
      monthField = new TextInputField(0, 20, 2, 2, 2, 2, this, font, 2, 2, new StringBuffer().append(Strings.get((short)416)).append(" (1-12)").toString());
      monthField.setText(entry.birthMonth);
      addItem(monthField);
      yearField = new TextInputField(0, 20, 2, 2, 2, 2, this, font, 2, 4, Strings.get((short)420));
      yearField.setText(entry.birthYear);
      addItem(yearField);
      addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, Strings.get((short)413), titleFont));
      unspecifiedBox = new CheckItem(0, 20, 1, 0, 2, 2, this, font, 2, Strings.get((short)411));
      unspecifiedBox.setChecked(UserProfile.isUnknownFlag(entry.gender));
      addItem(unspecifiedBox);
      maleBox = new CheckItem(0, 20, 1, 0, 2, 2, this, font, 2, Strings.get((short)415));
      maleBox.setChecked(UserProfile.matchesFlag(entry.gender, true));
      addItem(maleBox);
      femaleBox = new CheckItem(0, 20, 1, 0, 2, 2, this, font, 2, Strings.get((short)412));
      femaleBox.setChecked(UserProfile.matchesFlag(entry.gender, false));
      addItem(femaleBox);
      countryField = new TextInputField(0, 20, 2, 2, 2, 2, this, font, 524288, 60, Strings.get((short)408));
      countryField.setText(entry.country);
      addItem(countryField);
      regionField = new TextInputField(0, 20, 2, 2, 2, 2, this, font, 524288, 60, Strings.get((short)418));
      regionField.setText(entry.region);
      addItem(regionField);
      localityField = new TextInputField(0, 20, 2, 2, 2, 2, this, font, 524288, 60, Strings.get((short)406));
      localityField.setText(entry.locality);
      addItem(localityField);
      
      break;
    case 5: case 6: case 7: case 8: 
      UserProfile entry2 = (UserProfile)entryData;
      String itemTitle = entry2.userInfo.getDisplayName();
      setTitle(ContactsView.truncateText(titleFont, screenWidth, itemTitle));
      
      String statusText = "-";
      if (!ContactsView.isBlank(entry2.status)) {
        statusText = entry2.status;
      }
      
      String routeText = "-";
      
      addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, Strings.get((short)351), titleFont));
      addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, statusText, font));
      if (!ContactsView.isBlank(entry2.nickname)) {
        routeText = entry2.nickname;
      }
      
      addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, Strings.get((short)328), titleFont));
      addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, routeText, font));
      
      itemTitle = "-";
      if ((!ContactsView.isBlank(entry2.birthDay)) && (!ContactsView.isBlank(entry2.birthMonth)) && (!ContactsView.isBlank(entry2.birthYear))) {
        try {
          itemTitle = new StringBuffer().append(entry2.birthDay).append("-").append(ImageUtil.getMonthName(Integer.parseInt(entry2.birthMonth) - 1)).append("-").append(entry2.birthYear).toString();
        } catch (NumberFormatException nfe) {
          itemTitle = "-";
        }
      }
      
      addItem(new WrappedTextItem(0, 20, 4, 0, 2, 2, this, Strings.get((short)407), titleFont));
      addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, itemTitle, font));
      itemTitle = "-";
      if (!ContactsView.isBlank(entry2.gender)) {
        itemTitle = UserProfile.normalizeFlag(entry2.gender);
      }
      
      addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, Strings.get((short)413), titleFont));
      addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, itemTitle, font));
      
      String destinationText = "-";
      if (!ContactsView.isBlank(entry2.country))
        destinationText = entry2.country;
      addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, Strings.get((short)408), titleFont));
      addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, destinationText, font));
      
      String metaText = "-";
      if (!ContactsView.isBlank(entry2.region))
        metaText = entry2.region;
      addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, Strings.get((short)418), titleFont));
      addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, metaText, font));
      
      String iconText = "-";
      if (!ContactsView.isBlank(entry2.locality))
        iconText = entry2.locality;
      addItem(new WrappedTextItem(0, 20, 6, 0, 2, 2, this, Strings.get((short)406), titleFont));
      addItem(new WrappedTextItem(0, 20, 2, 0, 2, 2, this, iconText, font));
    }
    
    onMenuRefresh();
  }
}
