package com.torromex.digga.model.pets.entities.kinds;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.MineralLicense;
import com.torromex.digga.model.pets.entities.PetData;

import java.util.LinkedList;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Питомец-флакон.
 * Переключается между купленными минералами и дает бонус к выбранному.
 */
public class AlivedVialPet extends Pet {
    @JsonProperty
    private int chosenResourceId;
    private PublishSubject<Void> onMineralChange = PublishSubject.create();
    private float resourceMultiplier;

    // не используется напрямую, только для сериализации-десериализации
    private AlivedVialPet() {
    }

    AlivedVialPet(PetData data) {
        super(data);

        JsonNode extraData = data.getExtra();
        if (extraData == null) {
            return;
        }

        resourceMultiplier = (float) extraData.get("resource_bonus").asDouble(0);
    }

    @Override
    protected void onActivation() {
        changeMineral();
    }

    @Override
    protected void deactivate() {
    }

    @Override
    public void copy(Pet other) {
        super.copy(other);
        chosenResourceId = ((AlivedVialPet)other).chosenResourceId;
    }

    /**
     * Событие смены минерала, на который получается бонус
     */
    @JsonIgnore
    public Observable<Void> getChangeMineralEvent() {
        return onMineralChange;
    }

    /**
     * Изменить минерал, на который будет получен бонус.
     */
    public void changeMineral() {
        // вытаскиваем ресурсы
        Map<Integer, MineralLicense> allLicenses = CoreManager.getInstance().getGameManager().getState().getBoughtLicenses();

        // конвертируем коллекцию в удобный вид.
        LinkedList<Integer> ids = new LinkedList<>();
        for (MineralLicense license : allLicenses.values()) {
            ids.add(license.getIdentifier());
        }

        int chosenIndex = ids.indexOf(chosenResourceId);

        // начинаем смену
        // в том случае, если текущий элемент не последний - просто выбираем следующий после него
        if (chosenIndex >= 0 && chosenIndex < ids.size() - 1) {
            chosenResourceId = ids.get(chosenIndex + 1);
        } else {
            // в противном случае берем первый
            chosenResourceId = ids.getFirst();
        }

        // информируем, что ресурс поменялся
        onMineralChange.onNext(null);
    }

    /**
     * Вернет множитель бонуса для запрошенного ресурса
     */
    @JsonIgnore
    public float getResourceBonus(int id) {
        if (id == chosenResourceId) {
            return resourceMultiplier;
        }

        return 0;
    }

    /**
     * Возвращает id используемого питомцем ресурса
     */
    @JsonIgnore
    public int getChosenResourceId() {
        return chosenResourceId;
    }

    /**
     * Возвращает множитель бонуса к выбранному ресурсу
     */
    public float getBonus() {
        return resourceMultiplier;
    }

}
