/*
 * Tells the POI list adapter how to diff lists. Two POIs are the same item when their titles
 * match, and they are unchanged when title, distance and marker all match, so a new distance
 * redraws the row.
 */
package de.lorvenix.gba.component.map;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import de.lorvenix.portal.dto.Poi;

import java.util.Objects;

/**
 * We will use the pairs "title" as primary key.
 */
public class PoiDiffCallback extends DiffUtil.ItemCallback<Poi> {
        @Override
        public boolean areItemsTheSame(@NonNull Poi oldItem, @NonNull Poi newItem) {
            return oldItem.getTitle().equals(newItem.getTitle());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Poi oldItem, @NonNull Poi newItem) {
            return oldItem.getTitle().equals(newItem.getTitle()) && Objects.equals(oldItem.getDistance(), newItem.getDistance())
                    && Objects.equals(oldItem.getMarker(), newItem.getMarker());
        }
    }
