/*
 * Holds one row of the contact-update result list. A row is either a header carrying only a name
 * (kind 2) or a data row (kind 1) with a label, name, phone, two detail lines, a selection flag
 * and an order code. Equality and hashing cover every field except the image. Two rows with the
 * same id, texts, flags and order are therefore equal even when their images differ.
 */
package com.zentarel;

public class ContactRow {

  private ContactImage image;
  private int order;
  private String name;
  private String label;
  private String phone;
  private String detail1;
  private String detail2;
  /**
   * 1 marks a data row and 2 a header row; both constructors set it explicitly.
   */
  private int kind = 1;
  private long id;
  private boolean selected;

  /**
   * Builds a header row of kind 2. Only name is assigned, so id and order stay 0, and label, phone
   * and details stay null.
   */
  public ContactRow(long id, String name) {
    this.kind = 2;
    this.name = name;

  }
  /**
   * order holds the column code that buildResultRows assigns: 0 for existing data, 1 for new data,
   * 2 for combined data.
   */
  public ContactRow(long id, String label, String name, String phone, String detail1, String detail2, boolean selected, int order) {
    this.id = id;
    this.label = label;
    this.kind = 1;
    this.name = name;
    this.phone = phone;
    this.detail1 = detail1;
    this.detail2 = detail2;
    this.selected = selected;
    this.order = order;
  }

  public String getLabel() { return label; }

  public String getName() {
    return name;
  }

  public String getPhone() {
     return phone;
  }

  public String getDetail1() {
    return detail1;
  }

  public String getDetail2() {
    return detail2;
  }

  public int getKind() { return kind; }

  public int getOrder() { return order; }

  public void setSelected(boolean state) { this.selected = state; }

  public boolean isSelected() {
    return selected;
  }

  public ContactImage getImage() {
    return image;
  }

  public void setImage(ContactImage image) {
    this.image = image;
  }

  /**
   * Compares id, flags, order and all five text fields. A null text field equals only another
   * null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ContactRow entry = (ContactRow) o;

    if (id != entry.id) return false;
    if (selected != entry.selected) return false;
    if (kind != entry.kind) return false;
    if (order != entry.order) return false;
    if (label != null ? !label.equals(entry.label) : entry.label != null) return false;
    if (name != null ? !name.equals(entry.name) : entry.name != null) return false;
    if (phone != null ? !phone.equals(entry.phone) : entry.phone != null) return false;
    if (detail1 != null ? !detail1.equals(entry.detail1) : entry.detail1 != null) return false;
    return detail2 != null ? detail2.equals(entry.detail2) : entry.detail2 == null;
  }

  /**
   * Mixes the same fields as equals using the 31-multiplier scheme, so equal rows hash equally.
   * The 64-bit id is folded to 32 bits by XOR of its halves.
   */
  @Override
  public int hashCode() {
    int result = (int) (id ^ (id >>> 32));
    result = 31 * result + (selected ? 1 : 0);
    result = 31 * result + kind;
    result = 31 * result + (label != null ? label.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (phone != null ? phone.hashCode() : 0);
    result = 31 * result + (detail1 != null ? detail1.hashCode() : 0);
    result = 31 * result + (detail2 != null ? detail2.hashCode() : 0);
    result = 31 * result + order;
    return result;
  }

  @Override
  public String toString() {
    // label, kind, order and image are left out. Each string ends with a newline, so a printed
    // list shows one row per line.
    return "Entry{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", phone='" + phone + '\'' +
            ", Details1='" + detail1 + '\'' +
            ", Details2='" + detail2 + '\'' +
            ", selected=" + selected +
            '}' + "\n";
  }
}
