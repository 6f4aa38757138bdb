package unnamed;

import java.util.Vector;

/**
 * Regelt die Benachrichtigung der Beobachter.
 *
 * Beobachter werden in einem Vektor <code>Vector</code>
 * gespeichert. Werden Objektveränderungen gemeldet,
 * markiert <code>setChanged</code> das Nachrichtenobjekt
 * und die <code>update</code> Methoden der Beobachter
 * werden aufgerufen.
 */
public class ChangeNotifier {
  /** Änderungsstatus */
  private boolean changed = false;

  /**
   * Observers are kept in registration order, with no duplicates.
   */
  private Vector observers;

  public ChangeNotifier() {
    this.observers = new Vector();
  }

  /**
   * Einen Beobachter hinzufügen, falls er noch nicht registriert ist.
   * Bei <code>null</code> wird eine NullPointerException geworfen.
   */
  public final synchronized void addObserver (ChangeListener o) {
    if (o == null)
      throw new NullPointerException();
    if (!observers.contains(o)) {
      observers.addElement(o);
    }
  }

  /**
   * Benachrichtigt alle Beobachter, falls eine Änderung markiert ist,
   * und setzt die Markierung zurück.
   */
  public final void notifyObservers(Object arg) {
    // The array is sized under the lock, the one addObserver takes, so it fits the copy.
    Object snapshot[];

    synchronized (this) {
      /* Nur bei markierter Änderung benachrichtigen */
      if (!changed) return;
      snapshot = new Object[observers.size()];

      /* Der Vektor observers wird in das Array kopiert */
      observers.copyInto(snapshot);
      // The flag is cleared before any update call, so an observer that sets it again triggers a
      // new round on the next call.
      clearChanged();
    }

    /* Und zwar wird mit der Methode update informiert */
    for (int i = snapshot.length - 1; i >= 0; i--)
      ((ChangeListener) snapshot[i]).update(this, arg);
  }

  /**
   * Markiert das Nachrichtenobjekt als geändert.
   * Nach dieser Methode kann mit einem einfachen Aufruf
   * der Methode <code>notifyObservers</code> die Bekanntgabe einer
   * Veränderung durchgespielt werden (Briefkastenprinzip)
   */
  protected final synchronized void setChanged() {changed = true; }

  /**
   * Markiert das Nachrichtenobjekt als nicht geändert.
   *
   */
  private  synchronized void clearChanged() { changed = false; }
}
